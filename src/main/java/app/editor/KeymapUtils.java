/*
 * Holds two int coordinates fixed at construction, made only through of, and prints them as "(x,
 * y)", e.g. of(3, -1) prints "(3, -1)".
 */
package app.editor;

/**
 * Immutable integer point.
 */
public final class KeymapUtils {
    private final int x;
    private final int y;

    private KeymapUtils(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public static KeymapUtils of(final int x, final int y) {
        return new KeymapUtils(x, y);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    @Override
    public final String toString() {
        return "(" + x + ", " + y + ")";
    }
}
