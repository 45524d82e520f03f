/*
 * Computes the top-left origin that centres a box of the given size in an area, either a rectangle
 * or a size placed at 0,0.
 */
package app.editor;

/**
 * Centres a box of a given size within an area.
 */
public final class Positioner {
    private final KeymapUtils origin;

    private Positioner(final KeymapUtils origin) {
        this.origin = origin;
    }

    public static Positioner of(final IntRect area, final MathUtil size) {
        // Example: area x 10, width 100 and box width 40 give 10 + 60 / 2 = 40. Integer division
        // drops an odd leftover pixel, and a box larger than the area gets an origin before the
        // area's corner.
        return new Positioner(KeymapUtils.of(
                area.getX() + (area.getWidth() - size.width()) / 2,
                area.getY() + (area.getHeight() - size.height()) / 2));
    }

    public static Positioner of(final MathUtil area, final MathUtil size) {
        return of(IntRect.of(KeymapUtils.of(0, 0), area), size);
    }

    public static IntRect position(final IntRect area, final MathUtil size) {
        return IntRect.of(of(area, size).origin, size);
    }

    public static IntRect position(final MathUtil area, final MathUtil size) {
        return IntRect.of(of(area, size).origin, size);
    }

    /** Top left corner of the centred box. */
    public final KeymapUtils getOrigin() {
        return origin;
    }

    public final KeymapUtils location() {
        return origin;
    }
}
