package app.editor;

import java.awt.Transparency;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Provides a typed interface for useful functions to help writing image files.
 */
public final class ImageFileWriter {

    /**
     * Writes out a buffered image to a temporary file with the given suffix. If no extension is
     * set, "jpg" is used for opaque images and "png" otherwise.
     *
     * @param image Image to write.
     * @param extension Image extension.
     * @param prefix Image prefix.
     * @return File that was written.
     *
     * @throws java.io.IOException Error writing image to output stream.
     */
    public static File writeTempImage(RenderedImage image, String extension, String prefix) throws IOException {
        // Fallback example: an opaque image with a null extension is written as "jpg", a
        // translucent one as "png".
        String defaultExt = extension;
        if (StringUtils.isEmpty(defaultExt)) {
            final boolean opaque = image.getColorModel().getTransparency() == Transparency.OPAQUE;
            if (opaque)
                defaultExt = "jpg";
            else
                defaultExt = "png";
        }
        // The suffix gets its dot added here, so callers pass "png", not ".png". The file is not
        // deleted automatically.
        final File tempFile = File.createTempFile(prefix, "." + defaultExt);
        final FileOutputStream out = new FileOutputStream(tempFile);
        try {
            // The extension doubles as the ImageIO format name. If no writer matches, the file is
            // left empty without an exception.
            ImageIO.write(image, defaultExt, out);
        } finally {
            // Closes the stream even if the write fails, but a temp file created on a failed write
            // is not removed.
            out.close();
        }
        return tempFile;
    }
}
