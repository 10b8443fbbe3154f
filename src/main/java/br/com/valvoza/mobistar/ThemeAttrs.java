package br.com.valvoza.mobistar;

/**
 * Font attribute ids declared by the app theme.
 */
public final class ThemeAttrs {
    /**
     * Each attribute's index is its position here, so reordering changes which font an index
     * reads.
     */
    public static final int[] themeAttrIds = new int[]{
            R.attr.textFontOpenSansBold,
            R.attr.textFontOpenSansCondensed,
            R.attr.textFontOpenSansRegular,
            R.attr.textFontOpenSansSemiBold
    };
}
