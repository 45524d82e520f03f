package app.editor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/** Crops an image to the rectangle the user drew over it with the image cropper. */
public final class CropTransforms {

  private CropTransforms() {
  }

  /** The crop to the cropper's selection (in the image's own pixels) at the time it is applied. */
  public static BiFunction<BufferedImage, JTextPane, BufferedImage> of(final ImageCropper cropper) {
    return new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
      @Override
      public BufferedImage apply(final BufferedImage image, final JTextPane pane) {
        final Rectangle area = cropper.getSelection().intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        if (area.isEmpty()) {
          return image;
        }
        final BufferedImage result = ImageScaler.blankLike(image, area.width, area.height, false);
        final Graphics2D g = result.createGraphics();
        g.drawImage(image, -area.x, -area.y, null);
        g.dispose();
        return result;
      }
    };
  }
}
