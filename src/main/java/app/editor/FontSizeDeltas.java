package app.editor;

/** The pixel sizes of the keywords larger and smaller: one CSS step (x1.2) above and below medium (16px). */
public final class FontSizeDeltas {
    /**
     * 16 x 1.2 = 19.2 px, and 16 / 1.2 is about 13.33 px.
     */
    public static final double LARGER = 16.0 * 1.2;
    public static final double SMALLER = 16.0 / 1.2;

    private FontSizeDeltas() {
    }
}
