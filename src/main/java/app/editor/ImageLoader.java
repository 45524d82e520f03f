package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.model.DocumentManager;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.imageio.ImageIO;

/** Reads the image of an img src for the image editor: made in the editor, kept, or read anew. */
public final class ImageLoader {

  private static final Log LOG = LogFactory.getLog(ImageLoader.class);

  private final DocumentManager documents;
  private final CacheManager cache;

  public ImageLoader(final DocumentManager documents, final CacheManager cache) {
    this.documents = documents;
    this.cache = cache;
  }

  /** The image of the src (relative to the document base), or null when it cannot be read. */
  public Image load(final String src) {
    try {
      final String base = documents == null ? null : documents.getBaseURL();
      // With no base, src must be absolute. Otherwise new URL throws, and load returns null.
      final URL url = base == null || base.isEmpty() ? new URL(src) : new URL(new URL(base), src);
      final String key = url.toExternalForm();
      // The cache manager is checked first, then the editor's own images, so images made by
      // saveCached are not read again.
      if (cache != null && cache.isCached(url)) {
        final Object cached = cache.getDataFromCache(url);
        if (cached instanceof Image) {
          return (Image) cached;
        }
      }
      Image image = ImageCacheUtils.get(key);
      if (image == null) {
        // ImageIO.read gives null when it has no reader for the format.
        image = ImageIO.read(url);
        if (image == null) {
          // a format ImageIO has no reader for; the toolkit may still know it
          image = Toolkit.getDefaultToolkit().createImage(url);
          ImageUtils.waitForImage(image);
          // The width stays negative when the toolkit could not read the image either.
          if (image.getWidth(null) < 0) {
            return null;
          }
        }
        // Kept under the resolved URL, so a relative and an absolute src for one file share an
        // entry.
        ImageCacheUtils.put(key, image);
      }
      return image;
    } catch (final Exception e) {
      LOG.error("Unable to load image " + src, e);
      return null;
    }
  }
}
