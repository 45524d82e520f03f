/*
 * Builds FontSize values from unit numbers, keywords and HTML font size levels. Points and pixels
 * become absolute sizes. Percent, ex and em become relative factors. Every result keeps the text
 * it was written as. Keyword and level sizes are shared constants, and the levels reuse the
 * keyword constants wherever they can.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A collection of {@link FontSize}s, by unit, by keyword and by HTML font size level.
 */
public final class FontSizes {

    public static FontSize fromPoints(double pt, String asWritten) {
        // Points are scaled by 1.3, so 12pt gives 15.6.
        return FontSize.absolute(pt * 1.3, asWritten);
    }

    public static FontSize fromPixels(double px, String asWritten) {
        // The sign is dropped, so -14 gives 14.
        return FontSize.absolute(Math.abs(px), asWritten);
    }

    public static FontSize fromPercent(double x, String asWritten) {
        // Percent becomes a factor, so 150 gives 1.5.
        return FontSize.relative(x / 100, asWritten);
    }

    public static FontSize fromEx(double ex, String asWritten) {
        // The number passes through unchanged as a relative factor, so 2ex and 2em give the same
        // value.
        return FontSize.relative(ex, asWritten);
    }

    public static FontSize fromEm(double ex, String asWritten) {
        return FontSize.relative(ex, asWritten);
    }

    /**
     * These must stay declared above KEYWORD_SIZES, because static fields initialise in order and
     * the map reads them when it is built.
     */
    private static FontSize XX_SMALL = FontSize.absolute(9.0, "xx-small");
    private static FontSize X_SMALL = FontSize.absolute(10.0, "x-small");
    private static FontSize SMALL = FontSize.absolute(13.0, "small");
    private static FontSize MEDIUM = FontSize.absolute(16.0, "medium");
    private static FontSize LARGE = FontSize.absolute(18.0, "large");
    private static FontSize X_LARGE = FontSize.absolute(24.0, "x-large");
    private static FontSize XX_LARGE = FontSize.absolute(32.0, "xx-large");
    private static FontSize LARGER = FontSize.absolute(FontSizeDeltas.LARGER, "larger");
    private static FontSize SMALLER = FontSize.absolute(FontSizeDeltas.SMALLER, "smaller");
    private static FontSize INHERIT = FontSize.unsized("inherit");

    // Font size for an HTML font size level; levels outside 1..7 are clamped.
    public static FontSize fromLevel(int level) {
        // Clamps the level first: 0 or less becomes 1, and anything above 7 becomes 7. So 9 gives
        // SEVEN (47.0) and 3 gives MEDIUM (16.0). Level 1 maps to x-small, so xx-small can only be
        // reached by keyword.
        switch (level <= 0 ? 1 : level > 7 ? 7 : level) {
            case 1: return X_SMALL;
            case 2: return SMALL;
            case 3: return MEDIUM;
            case 4: return LARGE;
            case 5: return X_LARGE;
            case 6: return XX_LARGE;
            case 7: return SEVEN;
            default: return EMPTY;
        }
    }

    /**
     * LazyLookup returns this for null, unknown or unparsable sizes.
     */
    public static final FontSize EMPTY = FontSize.unsized("");
    /**
     * Level 7 gets its own size labelled "7", while levels 1 to 6 reuse keyword sizes.
     */
    private static final FontSize SEVEN = FontSize.absolute(47.0, "7");


    // Keyword font sizes by name.
    public static final Map<String, FontSize> KEYWORD_SIZES = Collections.unmodifiableMap(Maps.toMap(Arrays.asList(
                                                                                                             Pair.of("xx-small", XX_SMALL)
                                                                                                           , Pair.of("x-small", X_SMALL)
                                                                                                           , Pair.of("small", SMALL)
                                                                                                           , Pair.of("medium", MEDIUM)
                                                                                                           , Pair.of("large", LARGE)
                                                                                                           , Pair.of("x-large", X_LARGE)
                                                                                                           , Pair.of("xx-large", XX_LARGE)
                                                                                                           , Pair.of("smaller", SMALLER)
                                                                                                           , Pair.of("larger", LARGER)
                                                                                                           , Pair.of("inherit", INHERIT)
                                                                                                            )));
}
