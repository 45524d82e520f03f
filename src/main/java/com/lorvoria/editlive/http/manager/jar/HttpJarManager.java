package com.lorvoria.editlive.http.manager.jar;

import java.net.URL;
import java.util.jar.JarFile;

/** Loads jar files, through the cache. */
public interface HttpJarManager {

  /** The jar, or null when it could not be loaded. */
  JarFile getJarFile(URL url);
}
