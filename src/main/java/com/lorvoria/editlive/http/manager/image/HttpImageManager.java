package com.lorvoria.editlive.http.manager.image;

import java.awt.Image;
import java.net.URL;

/** Loads images, through the cache. */
public interface HttpImageManager {

  /** The image, or null when it could not be loaded. */
  Image getImage(URL url);

  /** Loads the image in the background and reports it to the callback on the event thread. */
  void getImageAsync(URL url, ImageCallback callback);
}
