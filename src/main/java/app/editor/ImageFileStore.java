package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;

/**
 * Writes the images the image editor makes to new files in the editor's cache folder; an image is
 * never written over an existing file. The name keeps the original's, e.g. "photo_123.jpg".
 */
public final class ImageFileStore {

  private static final Log LOG = LogFactory.getLog(ImageFileStore.class);

  private final CacheManager cache;

  public ImageFileStore(final CacheManager cache) {
    this.cache = cache;
  }

  /** The lower-case extension of the URL's file name, "jpg" when it has none. */
  public static String extensionOf(final String url) {
    // Query and fragment go first, so "/a/photo.JPG?x=1" gives "jpg".
    String path = url.replaceAll("[?#].*$", "");
    path = path.substring(path.lastIndexOf('/') + 1);
    final int dot = path.lastIndexOf('.');
    // dot > 0 means ".png" has no extension. A trailing dot also gives "jpg".
    return dot > 0 && dot < path.length() - 1 ? path.substring(dot + 1).toLowerCase() : "jpg";
  }

  /** Writes the image, in the URL's format unless that would lose its transparency (then PNG). */
  public File save(final String url, final Image image, final JTextPane pane) {
    String format = extensionOf(url);
    final BufferedImage buffered = BufferedImageUtils.toBufferedImage(image, pane, format);
    // Falls back to PNG when the format cannot hold the image or no writer exists for it.
    if (!ImageUtils.isSafeToWrite(buffered, format) || !ImageIO.getImageWritersBySuffix(format).hasNext()) {
      format = "png";
    }
    String name = url.replaceAll("[?#].*$", "");
    name = name.substring(name.lastIndexOf('/') + 1);
    name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    // an image made here before ("photo_123") gives its copy the original's name again
    name = UrlResolver.decode(name, CharsetConstants.UTF8).replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("(_\\d{6,})+$", "");
    try {
      // the prefix must have three characters at least
      final File file = File.createTempFile((name + "___").substring(0, Math.max(3, name.length())) + "_", "." + format, folder());
      // ImageIO.write reports a missing writer by returning false. This turns it into the same
      // failure as an I/O error.
      if (!ImageIO.write(buffered, format, file)) {
        throw new IOException("No writer for " + format);
      }
      return file;
    } catch (final IOException e) {
      LOG.error("Unable to save image " + url, e);
      // Failure is rethrown unchecked, so callers never get a null file.
      throw new IllegalStateException(e);
    }
  }

  /** Writes the image and keeps it in the cache under the new file's URL, so it is not read again. */
  public File saveCached(final String url, final Image image, final JTextPane pane) {
    final File file = save(url, image, pane);
    try {
      final URL fileUrl = file.toURI().toURL();
      if (cache != null) {
        cache.addTemporaryImage2(image, fileUrl);
      }
      ImageCacheUtils.put(fileUrl.toExternalForm(), image);
    } catch (final MalformedURLException e) {
      LOG.debug("No URL for " + file, e);
    }
    return file;
  }

  private File folder() {
    final File base = cache == null ? null : cache.getCacheDir();
    final File folder = new File(base == null ? new File(System.getProperty("java.io.tmpdir")) : base, "images");
    // The mkdirs result is not checked; a folder it could not make shows up as the IOException of
    // createTempFile.
    folder.mkdirs();
    return folder;
  }
}
