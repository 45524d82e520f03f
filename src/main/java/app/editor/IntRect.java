/*
 * Integer rectangle value built through static factories from coordinates, a Rectangle, or a
 * KeymapUtils position with a MathUtil size. withWidth and moveTo return new instances instead of
 * changing this one. Paired accessors such as getWidth and width, or size and getSize, give the
 * same values.
 */
package app.editor;

import java.awt.Rectangle;

/**
 * Immutable integer rectangle; two are equal when position and size are equal.
 */
public final class IntRect {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    private IntRect(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static IntRect of(final int x, final int y, final int width, final int height) {
        return new IntRect(x, y, width, height);
    }

    public static IntRect of(final Rectangle r) {
        return new IntRect(r.x, r.y, r.width, r.height);
    }

    public static IntRect fromRectangle(final Rectangle r) {
        return of(r);
    }

    /**
     * Position comes from getX and getY, the size from width() and height().
     */
    public static IntRect of(final KeymapUtils position, final MathUtil size) {
        return new IntRect(position.getX(), position.getY(), size.width(), size.height());
    }

    /**
     * Only the width is replaced; position and height carry over.
     */
    public final IntRect withWidth(final int newWidth) {
        return new IntRect(x, y, newWidth, height);
    }

    /** Same size, with the top left corner at the given point. */
    public final IntRect moveTo(final KeymapUtils position) {
        // Width and height carry over through size().
        return of(position, size());
    }

    public final Rectangle toRectangle() {
        return new Rectangle(x, y, width, height);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int width() {
        return width;
    }

    /**
     * The edge just below the rectangle: y 10 with height 5 gives 15; int addition wraps for very
     * large values.
     */
    public final int bottom() {
        return y + height;
    }

    public final KeymapUtils getPosition() {
        return KeymapUtils.of(x, y);
    }

    public final MathUtil size() {
        return MathUtil.of(width, height);
    }

    public final MathUtil getSize() {
        return size();
    }

    @Override
    public final boolean equals(final Object o) {
        // The class is final, so no subclass can make equality one-sided.
        if (o instanceof IntRect) {
            final IntRect that = (IntRect) o;
            return x == that.x && y == that.y && width == that.width && height == that.height;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: x 1, y 2, width 3, height 4 gives ((31 + 2) * 31 + 3) * 31 + 4 =
        // 31810.
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    @Override
    public final String toString() {
        // Position then size, e.g. "[1, 2, 3x4]".
        return "[" + x + ", " + y + ", " + width + "x" + height + "]";
    }
}
