/*
 * Wraps a BufferedImage's pixel width and height in the MathUtil size type; instances come only
 * from of.
 */
package app.editor;

import java.awt.image.BufferedImage;

/**
 * The size of an image.
 */
public final class ImageSize extends MathUtil {
    private ImageSize(final int width, final int height) {
        super(width, height);
    }

    public static ImageSize of(final BufferedImage image) {
        return new ImageSize(image.getWidth(), image.getHeight());
    }
}
