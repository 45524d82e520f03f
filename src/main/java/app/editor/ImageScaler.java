package app.editor;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/** Scales images for resampling, halving step by step when shrinking so the result stays smooth. */
public final class ImageScaler {

  private ImageScaler() {
  }

  /**
   * A transform to width x height, the image written as the format (file extension) type; a size
   * of 0 or less follows the other side's ratio, and with neither the image is kept.
   */
  public static BiFunction<BufferedImage, JTextPane, BufferedImage> createTransform(final int width, final int height,
      final String type) {
    return new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
      @Override
      public BufferedImage apply(final BufferedImage image, final JTextPane pane) {
        int w = width;
        int h = height;
        if (w <= 0 && h <= 0) {
          return image;
        } else if (w <= 0) {
          // For example, 800x600 with width 0 and height 300 becomes 400x300.
          w = Math.max(1, (int) Math.round((double) image.getWidth() * h / image.getHeight()));
        } else if (h <= 0) {
          h = Math.max(1, (int) Math.round((double) image.getHeight() * w / image.getWidth()));
        }
        BufferedImage current = image;
        int cw = image.getWidth();
        int ch = image.getHeight();
        // Each pass halves a side while half is still at least the target, then jumps to the
        // target. Shrinking 1000 wide to 300 goes 500, then 300. Enlarging takes one pass. At
        // least one pass is always drawn.
        do {
          cw = cw / 2 >= w ? cw / 2 : w;
          ch = ch / 2 >= h ? ch / 2 : h;
          final BufferedImage next = BufferedImageUtils.createBufferedImage(cw, ch, type);
          final Graphics2D g = next.createGraphics();
          // Src copies alpha as it is instead of blending it over the empty image.
          g.setComposite(AlphaComposite.Src);
          g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
          g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
          g.drawImage(current, 0, 0, cw, ch, null);
          g.dispose();
          current = next;
        } while (cw != w || ch != h);
        return current;
      }
    };
  }

  /** An empty image of the size, with an alpha channel when the model image has one or alpha is asked for. */
  static BufferedImage blankLike(final BufferedImage model, final int width, final int height, final boolean alpha) {
    // Either a model with alpha or the request forces ARGB. Otherwise RGB is used and transparency
    // is lost.
    final boolean translucent = alpha || model.getColorModel().hasAlpha();
    return new BufferedImage(width, height, translucent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
  }
}
