/*
 * Returns a new ARGB image, the input's width and half again its height: the original on top and,
 * below it, a faded upside-down copy of its lower rows. The pane is not used.
 */
package app.editor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/** Adds a mirror image below the image that fades out over half the image's height. */
public final class ReflectEffect implements BiFunction<BufferedImage, JTextPane, BufferedImage> {

  public static final ReflectEffect INSTANCE = new ReflectEffect();

  private ReflectEffect() {
  }

  @Override
  public BufferedImage apply(final BufferedImage image, final JTextPane pane) {
    final int w = image.getWidth();
    final int h = image.getHeight();
    // At least one row, so even a one-row image gets a reflection; h = 101 gives 50 rows and a
    // result 151 high.
    final int reflection = Math.max(1, h / 2);

    final BufferedImage mirror = new BufferedImage(w, reflection, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = mirror.createGraphics();
    // the bottom rows of the image, upside down
    g.drawImage(image, 0, 0, w, reflection, 0, h, w, h - reflection, null);
    // DstIn scales the mirror's alpha by the gradient's alpha: half opacity at its top, fully
    // transparent at its bottom.
    g.setComposite(AlphaComposite.DstIn);
    g.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 128), 0, reflection, new Color(0, 0, 0, 0)));
    g.fillRect(0, 0, w, reflection);
    g.dispose();

    final BufferedImage result = new BufferedImage(w, h + reflection, BufferedImage.TYPE_INT_ARGB);
    g = result.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.drawImage(mirror, 0, h, null);
    g.dispose();
    return result;
  }
}
