package app.editor;

/**
 * The sizes in pixels that the keywords larger and smaller give: one CSS step (a factor of 1.2)
 * above and below the medium size of 16px.
 */
public final class FontSizeDeltas {
    public static final double LARGER = 16.0 * 1.2;
    public static final double SMALLER = 16.0 / 1.2;

    private FontSizeDeltas() {
    }
}
