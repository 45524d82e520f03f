package com.lorvoria.cache;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.net.URL;

/** The cache as plugins see it: its folders, temporary images and cached data. */
public interface CacheManager {

  File getCacheDir();

  File getLorvoriaDir();

  /** Keeps an image made in the editor under the URL it will be loaded from. */
  void addTemporaryImage(RenderedImage image, URL location);

  /**
   * Like addTemporaryImage, for an AWT Image rather than a RenderedImage.
   */
  void addTemporaryImage2(Image image, URL location);

  boolean isCached(URL url);

  Object getDataFromCache(URL url);
}
