package com.lorvoria.editlive.custom;

import java.net.URL;

/** Lets the host rewrite each URL before the editor requests it. */
public interface HTTPUrlCallback {

  /**
   * Returns the URL to request in place of the given one.
   */
  URL transformUrl(URL url);
}
