/*
 * Builds a new image, larger than the source, with the source drawn at its top-left over a
 * blurred, half-transparent black copy of its shape shifted down and right. The single shared
 * instance holds no state; the pane argument is not read.
 */
package app.editor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;

import javax.swing.JTextPane;

/** Puts a soft grey shadow below and to the right of the image. */
public final class DropShadowEffect implements BiFunction<BufferedImage, JTextPane, BufferedImage> {

  public static final DropShadowEffect INSTANCE = new DropShadowEffect();

  private static final int OFFSET = 5;
  private static final int BLUR = 4;

  private DropShadowEffect() {
  }

  @Override
  public BufferedImage apply(final BufferedImage image, final JTextPane pane) {
    final int w = image.getWidth();
    final int h = image.getHeight();
    // The canvas grows by the offset plus the blur reach on both sides: a 100 by 40 image gives
    // 113 by 53.
    final int width = w + OFFSET + 2 * BLUR;
    final int height = h + OFFSET + 2 * BLUR;

    // the image's outline, half-transparent black, where the shadow falls
    final BufferedImage outline = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = outline.createGraphics();
    g.drawImage(image, OFFSET, OFFSET, null);
    // SrcIn keeps only the alpha of what was drawn, so the fill takes on the image's shape and
    // none of its colours.
    g.setComposite(AlphaComposite.SrcIn);
    g.setColor(new Color(0, 0, 0, 110));
    g.fillRect(0, 0, width, height);
    g.dispose();

    // A uniform 9 by 9 box blur, each weight 1/81, spreads the outline by up to 4 pixels each way.
    final int size = 2 * BLUR + 1;
    final float[] weights = new float[size * size];
    Arrays.fill(weights, 1f / weights.length);
    final BufferedImage shadow = new ConvolveOp(new Kernel(size, size, weights), ConvolveOp.EDGE_ZERO_FILL, null)
        .filter(outline, null);

    final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    g = result.createGraphics();
    g.drawImage(shadow, 0, 0, null);
    // Drawn last at the origin, the image covers the shadow except where the offset shadow sticks
    // out.
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return result;
  }
}
