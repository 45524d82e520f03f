package app.editor;

import java.awt.Dimension;

/**
 * A MathUtil size under the name the wrap layout uses for it.
 */
public final class Size extends MathUtil {
    private Size(final int width, final int height) {
        super(width, height);
    }

    public static Size of(final int width, final int height) {
        return new Size(width, height);
    }

    public static Size of(final Dimension dimension) {
        // Width and height are copied once; later changes to the Dimension do not carry over.
        return new Size(dimension.width, dimension.height);
    }
}
