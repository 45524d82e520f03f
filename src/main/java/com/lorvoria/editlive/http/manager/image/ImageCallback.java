package com.lorvoria.editlive.http.manager.image;

import java.awt.Image;

/** Receives an image loaded in the background. */
public interface ImageCallback {

  /**
   * @param image the image, null when loading failed
   * @param error true when the image data held errors
   */
  void imageLoaded(Image image, boolean error);
}
