package com.lorvoria.cache;

import java.net.URL;

/** The download cache as the uploaders see it. */
public final class ResourceCache {

  private static final ResourceCache INSTANCE = new ResourceCache();

  private ResourceCache() {
  }

  public static ResourceCache getInstance() {
    return INSTANCE;
  }

  /** Drops what is cached for the URL, so it is downloaded again when next used. */
  public void refresh(final URL url) {
    // Also deletes the cached file. A URL with no entry is ignored.
    ContentCache.getInstance().remove(url);
  }
}
