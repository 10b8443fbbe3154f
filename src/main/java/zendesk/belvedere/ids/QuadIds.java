/*
 * Holds four int constants that callers inline at compile time, so changing one means recompiling
 * its users.
 */
package zendesk.belvedere.ids;

public final class QuadIds {

    public static final int firstId = 2131166036;

    public static final int secondId = 2131166038;

    public static final int thirdId = 2131166040;

    public static final int fourthId = 2131166042;
}
