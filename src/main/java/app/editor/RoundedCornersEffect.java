/*
 * Returns a new ARGB image of the same size. A white rounded rectangle is filled with
 * antialiasing, then the image is drawn with SrcIn, so it shows only where that shape is opaque,
 * with softened edges. The pane is not used.
 */
package app.editor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/** Rounds the corners of the image, the cut-off corners left transparent. */
public final class RoundedCornersEffect implements BiFunction<BufferedImage, JTextPane, BufferedImage> {

  public static final RoundedCornersEffect INSTANCE = new RoundedCornersEffect();

  private RoundedCornersEffect() {
  }

  @Override
  public BufferedImage apply(final BufferedImage image, final JTextPane pane) {
    final int w = image.getWidth();
    final int h = image.getHeight();
    // the corner's diameter: a fifth of the shorter side, at most 40 pixels
    final int arc = Math.max(2, Math.min(40, Math.min(w, h) / 5));
    final BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = result.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.WHITE);
    g.fill(new RoundRectangle2D.Float(0, 0, w, h, arc, arc));
    g.setComposite(AlphaComposite.SrcIn);
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return result;
  }
}
