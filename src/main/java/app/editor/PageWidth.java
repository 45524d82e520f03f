package app.editor;

/** The width the document is shown at, none or fixed pixels; sent as "none" or the number in event 352. */
public final class PageWidth {
    private static final String NONE_TEXT = "none";
    /**
     * The shared none value; zero pixels stand for no fixed width.
     */
    private static final PageWidth NONE = new PageWidth(0);

    private final int pixels;

    private PageWidth(final int pixels) {
        this.pixels = pixels;
    }

    public static PageWidth none() {
        return NONE;
    }

    /**
     * Zero or a negative count is taken but behaves as none.
     */
    public static PageWidth fixed(final int pixels) {
        return new PageWidth(pixels);
    }

    public boolean isFixed() {
        // Any width below 1 counts as none.
        return pixels > 0;
    }

    /** The fixed width in pixels, 0 for none. */
    public int getPixels() {
        return isFixed() ? pixels : 0;
    }

    public static String encode(final PageWidth width) {
        // fixed(-5) encodes as "none", so it never sends a width below 1.
        return width.isFixed() ? String.valueOf(width.pixels) : NONE_TEXT;
    }

    /** The width of the text; "none", null, text that is no number and widths below 1 give none. */
    public static PageWidth decode(final String text) {
        if (text != null) {
            // Surrounding blanks are trimmed, so " 640 " gives 640.
            final Parser<Integer> number = Numbers.intParser(text.trim());
            if (number.isSome() && number.orElse(0) > 0) {
                return fixed(number.orElse(0));
            }
        }
        return NONE;
    }

    @Override
    public boolean equals(final Object other) {
        // Compares through getPixels, so fixed(0) and fixed(-3) equal none.
        return other instanceof PageWidth && ((PageWidth) other).getPixels() == getPixels();
    }

    @Override
    public int hashCode() {
        // Uses getPixels as equals does, so equal widths hash alike.
        return getPixels();
    }

    @Override
    public String toString() {
        return encode(this);
    }
}
