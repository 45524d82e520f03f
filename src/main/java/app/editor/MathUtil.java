/*
 * Holds an immutable integer width and height, built from two ints or a Dimension and read back
 * through pairs of equivalent accessors.
 */
package app.editor;

import java.awt.Dimension;

/**
 * Immutable integer size: a width and a height.
 */
public class MathUtil {
    private final int width;
    private final int height;

    MathUtil(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public static MathUtil of(final int width, final int height) {
        return new MathUtil(width, height);
    }

    public static MathUtil of(final Dimension dimension) {
        return new MathUtil(dimension.width, dimension.height);
    }

    /**
     * Adds two ints and boxes the sum; a sum past Integer.MAX_VALUE wraps as int arithmetic does.
     */
    public static Integer add(final int a, final int b) {
        return a + b;
    }

    public final int width() {
        return width;
    }

    public final int height() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Each call builds a new Dimension, so a caller that changes it leaves this size as it was.
     */
    public final Dimension getDimension() {
        return new Dimension(width, height);
    }

    public final Dimension toDimension() {
        return getDimension();
    }

    @Override
    public final String toString() {
        // Gives, for example, "640x480" for a width of 640 and a height of 480.
        return width + "x" + height;
    }
}
