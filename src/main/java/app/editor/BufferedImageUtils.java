/*
 * Converts AWT images into BufferedImage instances and creates blank images whose pixel layout
 * depends on the output format. toBufferedImage waits for a non-buffered image to load, reads its
 * size, and draws it onto a fresh image from createBufferedImage.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

public class BufferedImageUtils {
  private static final Log LOG = LogFactory.getLog(BufferedImageUtils.class);

  private BufferedImageUtils() {
  }

  /**
   * An image that is already a BufferedImage is returned as is, so callers may get back the very
   * object they passed in.
   */
  public static BufferedImage toBufferedImage(Image image, Container container, String format) {
    if (image instanceof BufferedImage) {
      return (BufferedImage) image;
    } else {
      waitForImage(image);
      final int width = image.getWidth(container);
      final int height = image.getHeight(container);
      // Image reports -1 for a dimension it does not yet know, so a size that is still unknown
      // after waiting yields null.
      if (width >= 0 && height >= 0) {
        BufferedImage bufferedImage = createBufferedImage(width, height, format);
        Graphics2D g = bufferedImage.createGraphics();
        g.drawImage(image, 0, 0, container);
        g.dispose();
        return bufferedImage;
      } else {
        return null;
      }

    }
  }

  private static MediaTracker waitForImage(Image image) {
    MediaTracker mediaTracker = null;
    if (image != null) {
      // MediaTracker needs a component, so an empty anonymous one is made here just to host the
      // tracker.
      Component comp = new Component() {};
      mediaTracker = new MediaTracker(comp);
      mediaTracker.addImage(image, 0);
      try {
        mediaTracker.waitForID(0);
      } catch (InterruptedException e) {
        LOG.error("Error while waiting for image to load", e);
      }
    }
    return mediaTracker;
  }

  public static int getTransparency2(BufferedImage image) {
    return image.getColorModel().getTransparency();
  }

  public static BufferedImage createBufferedImage(int width, int height, String format) {
    format = format.toLowerCase();
    // The format is matched case-insensitively: "JPEG" becomes "jpeg" and is OPAQUE, while "png"
    // or any other format is TRANSLUCENT.
    int transparency = "jpg".equals(format) || "jpeg".equals(format) ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
    return createBufferedImageOfType(width, height, transparency);
  }

  /**
   * TRANSLUCENT maps to TYPE_INT_ARGB with an alpha channel; every other transparency value maps
   * to TYPE_INT_RGB.
   */
  public static BufferedImage createBufferedImageOfType(int width, int height, int transparency) {
    return new BufferedImage(width, height, transparency == Transparency.TRANSLUCENT ?
                                            BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
  }
}
