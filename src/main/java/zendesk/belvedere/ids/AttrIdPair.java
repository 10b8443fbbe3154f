/*
 * Holds two compile-time int constants; callers inline them, so edits need recompiling those
 * callers.
 */
package zendesk.belvedere.ids;

public final class AttrIdPair {

    public static final int firstId = 2130968795;

    public static final int secondId = 2130968796;
}
