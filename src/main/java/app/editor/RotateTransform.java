/*
 * Returns a new image with width and height swapped, holding the input turned a quarter turn by a
 * rotation on the drawing transform; the pane is not used.
 */
package app.editor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/** Turns an image a quarter turn: direction 0 clockwise, 1 counter-clockwise. */
public final class RotateTransform implements BiFunction<BufferedImage, JTextPane, BufferedImage> {

  private final boolean clockwise;

  private RotateTransform(final boolean clockwise) {
    this.clockwise = clockwise;
  }

  public static RotateTransform of(final int direction) {
    // Any direction other than 0 gives counter-clockwise.
    return new RotateTransform(direction == 0);
  }

  @Override
  public BufferedImage apply(final BufferedImage image, final JTextPane pane) {
    final int w = image.getWidth();
    final int h = image.getHeight();
    final BufferedImage result = ImageScaler.blankLike(image, h, w, false);
    final Graphics2D g = result.createGraphics();
    if (clockwise) {
      // Maps (x, y) to (h - y, x): for a 4x2 image, the top-left pixel lands top-right.
      g.translate(h, 0);
      g.rotate(Math.PI / 2);
    } else {
      g.translate(0, w);
      g.rotate(-Math.PI / 2);
    }
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return result;
  }
}
