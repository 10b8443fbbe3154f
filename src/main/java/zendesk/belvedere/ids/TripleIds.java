/*
 * Holds three compile-time int constants, which are copied into callers when those callers are
 * compiled.
 */
package zendesk.belvedere.ids;

public final class TripleIds {

    public static final int firstId = 2131099685;

    public static final int secondId = 2131099687;

    public static final int thirdId = 2131099688;
}
