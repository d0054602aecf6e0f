/*
 * Fixed integer ids for bindable property names, numbered 0 to 11 with _all at 0; the mapper's
 * InnerBrLookup turns these same numbers back into their names.
 */
package net.selvovex.relax.connecter;

public class BR {
    public static final int _all = 0;
    public static final int alpha = 1;
    public static final int backgroundColor = 2;
    public static final int backgroundResource = 3;
    public static final int checkBox = 4;
    public static final int levelGeneratorViewModel = 5;
    public static final int lockedDrawable = 6;
    public static final int model = 7;
    public static final int obj = 8;
    public static final int text = 9;
    public static final int viewModel = 10;
    public static final int position = 11;
}
