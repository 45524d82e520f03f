package app.editor;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

/** The images the image editor has read or made, by URL, kept until the next clear. */
public final class ImageCacheUtils {

  /**
   * Keys are URLs in external form. Every access goes through the class lock.
   */
  private static final Map<String, Image> images = new HashMap<String, Image>();

  private ImageCacheUtils() {
  }

  static synchronized Image get(final String url) {
    return images.get(url);
  }

  static synchronized void put(final String url, final Image image) {
    images.put(url, image);
  }

  /** Forgets every image kept, so the next load reads the file again. */
  public static synchronized void clearCache() {
    for (final Image image : images.values()) {
      // Each image's resources are freed before the entry is dropped.
      image.flush();
    }
    images.clear();
  }
}
