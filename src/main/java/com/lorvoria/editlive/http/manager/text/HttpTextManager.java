package com.lorvoria.editlive.http.manager.text;

import java.net.URL;

/** Loads text, through the cache. */
public interface HttpTextManager {

  /** The text, or null when it could not be loaded. */
  String getString(URL url);

  /** The text of an XML document, or null when it could not be loaded. */
  String getXMLString(URL url);
}
