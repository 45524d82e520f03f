package com.lorvoria.cache;

import java.awt.Image;
import java.net.URL;

/** The images of the download cache, with those the editor made itself. */
public final class ImageCache {

  private static final ImageCache INSTANCE = new ImageCache();

  private ImageCache() {
  }

  public static ImageCache getInstance() {
    return INSTANCE;
  }

  /** Keeps the image under the URL, so loading the URL gives this image. */
  public void addImage(final Image image, final URL url) {
    // Stored without expiry in the shared content cache, in place of any entry for the URL.
    ContentCache.getInstance().putObject(url, image);
  }

  public CachedItem<?> get(final URL url) {
    // Any entry under the URL, downloaded or made in memory; null when there is none.
    return ContentCache.getInstance().getCachedItem(url);
  }
}
