package com.lorvoria.editlive.http.manager.inputstream;

import java.io.InputStream;
import java.net.URL;

/** Loads raw content, through the cache. */
public interface HttpInputStreamManager {

  /** A stream over the content, or null when it could not be loaded. */
  InputStream getInputStream(URL url);
}
