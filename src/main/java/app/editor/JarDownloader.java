package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarFile;

/** Downloads a jar into the editor's download cache, in the background or behind a progress dialog. */
public final class JarDownloader {
  private static final Log log = LogFactory.getLog(JarDownloader.class);

  /** Told on the Swing thread when a download has ended, and whether the jar came. */
  public interface Listener {
    void downloadFinished(JarDownloader loader, boolean success);
  }

  private final URL url;
  /**
   * These fields are volatile because they are written on the scheduler thread and read on the
   * Swing thread.
   */
  private volatile Listener listener;
  private volatile File jarFile;

  private JarDownloader(final URL url) {
    this.url = url;
  }

  public static JarDownloader create(final URL url) {
    return new JarDownloader(url);
  }

  public void setListener(final Listener listener) {
    this.listener = listener;
  }

  /** Whether the cache holds the jar already. */
  public boolean isCached() {
    final CachedItem<?> item = ContentCache.getInstance().getCachedItem(url);
    // The jar counts as cached only when the item exists and its data is still valid.
    return item != null && item.isDataValid();
  }

  /** The downloaded (or cached) jar, or null when there is none. */
  public File getJarFile() {
    // Filled from the cache on first demand. Once set, it is kept.
    if (jarFile == null && isCached()) {
      jarFile = ContentCache.getInstance().getCachedItem(url).getCacheFile();
    }
    return jarFile;
  }

  /** Downloads in the background; the listener hears when it has ended. */
  public void startDownload() {
    TaskScheduler.submit(new SideEffect() {
      @Override
      public void runEffect() {
        // The download runs on the scheduler thread. The listener is told later on the Swing
        // thread.
        final boolean success = download();
        SwingTasks.runLater(new SideEffect() {
          @Override
          public void runEffect() {
            finished(success);
          }
        });
      }
    });
  }

  /**
   * Downloads while a progress dialog shows over the parent, then tells the listener.
   *
   * @return true, as the download has finished by then (whether or not the jar came)
   */
  public boolean downloadNow(final Component parent) {
    final boolean success = new DialogTask<Boolean>(parent, Messages.getMessage(1440)) {
      @Override
      public Boolean compute() {
        return download();
      }
    }.execute().booleanValue();
    // The listener is called directly on the caller's thread once the dialog's task has returned.
    finished(success);
    // This is always true: success is reported only to the listener.
    return true;
  }

  private boolean download() {
    final JarFile jar = new HttpClientManager().getJarFile(url);
    if (jar == null) {
      log.error("Unable to download " + url);
      return false;
    }
    // Only the path is kept. The jar is closed at once so the file is not held open.
    jarFile = new File(jar.getName());
    try {
      jar.close();
    } catch (IOException e) {
      // A failed close is only logged at debug level; the download still counts as a success.
      log.debug("Unable to close " + jar.getName(), e);
    }
    return true;
  }

  private void finished(final boolean success) {
    // The listener is read once, so a change between the check and the call cannot give null.
    final Listener current = listener;
    if (current != null) {
      current.downloadFinished(this, success);
    }
  }
}
