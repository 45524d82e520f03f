/*
 * Parses a background-position once into a number and a kind per axis. Callers must check the kind
 * getters to know whether getX or getY is in pixels, in ems or a fraction.
 */
package app.editor;

import java.util.Locale;

/**
 * A CSS background-position: per axis an offset in pixels, in ems, or a fraction of the free
 * space ("left" is 0, "center" 0.5, "right"/"bottom" 1, "30%" 0.3).
 */
public final class BackgroundPosition {
    /**
     * read returns these codes in the second slot of its float array, and parse casts them back to
     * int.
     */
    private static final int PIXELS = 0;
    private static final int FRACTION = 1;
    private static final int EMS = 2;

    private final float x;
    private final float y;
    private final int xKind;
    private final int yKind;

    private BackgroundPosition(final float x, final int xKind, final float y, final int yKind) {
        this.x = x;
        this.xKind = xKind;
        this.y = y;
        this.yKind = yKind;
    }

    /** Null for no value; a single value sets x and centres y, as CSS does. */
    public static BackgroundPosition parse(final Object value) {
        if (value == null) {
            return null;
        }
        // Tokens after the second are ignored.
        final String[] parts = value.toString().trim().toLowerCase(Locale.ENGLISH).split("\\s+");
        String first = parts[0];
        String second = parts.length > 1 ? parts[1] : "center";
        // Keywords may come in either order: "top left" is "left top".
        if (first.equals("top") || first.equals("bottom") || second.equals("left") || second.equals("right")) {
            final String swap = first;
            first = second;
            second = swap;
        }
        final float[] px = read(first);
        final float[] py = read(second);
        return new BackgroundPosition(px[0], (int) px[1], py[0], (int) py[1]);
    }

    private static float[] read(final String token) {
        if (token.equals("left") || token.equals("top")) {
            return new float[] {0f, FRACTION};
        }
        if (token.equals("center")) {
            return new float[] {0.5f, FRACTION};
        }
        if (token.equals("right") || token.equals("bottom")) {
            return new float[] {1f, FRACTION};
        }
        final CssLength length = CssLength.parse(token);
        // A token that is neither a keyword nor a length falls back to 0 of the free space, the
        // same as "left" or "top".
        if (length == null) {
            return new float[] {0f, FRACTION};
        }
        if (length.isPercentage()) {
            return new float[] {length.getValue(1f), FRACTION};
        }
        // Only the "em" suffix marks a length as font-relative; every other unit counts as pixels.
        return new float[] {length.getValue(0f), token.endsWith("em") ? EMS : PIXELS};
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Also true for keywords, because read stores them as fractions.
     */
    public boolean isXPercentage() {
        return xKind == FRACTION;
    }

    public boolean isYPercentage() {
        return yKind == FRACTION;
    }

    public boolean isXFontRelative() {
        return xKind == EMS;
    }

    public boolean isYFontRelative() {
        return yKind == EMS;
    }
}
