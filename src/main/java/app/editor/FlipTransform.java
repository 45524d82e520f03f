/*
 * Draws a mirrored copy of an image into a new image of the same size and leaves the source
 * unchanged; the pane argument is not read.
 */
package app.editor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/** Mirrors an image: direction 0 top to bottom (flip vertical), 1 left to right (flip horizontal). */
public final class FlipTransform implements BiFunction<BufferedImage, JTextPane, BufferedImage> {

  private final boolean vertical;

  private FlipTransform(final boolean vertical) {
    this.vertical = vertical;
  }

  public static FlipTransform of(final int direction) {
    // Only 0 gives a vertical flip; 1 and any other value give a horizontal one.
    return new FlipTransform(direction == 0);
  }

  @Override
  public BufferedImage apply(final BufferedImage image, final JTextPane pane) {
    final int w = image.getWidth();
    final int h = image.getHeight();
    final BufferedImage result = ImageScaler.blankLike(image, w, h, false);
    final Graphics2D g = result.createGraphics();
    if (vertical) {
      // Source y runs from h down to 0, so the top row of the result shows the bottom row of the
      // image.
      g.drawImage(image, 0, 0, w, h, 0, h, w, 0, null);
    } else {
      g.drawImage(image, 0, 0, w, h, w, 0, 0, h, null);
    }
    g.dispose();
    return result;
  }
}
