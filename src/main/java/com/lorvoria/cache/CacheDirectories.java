package com.lorvoria.cache;

import app.editor.Optional;

import java.io.File;

/** The editor's folders in the user's home: {@code .lorvoria} and its {@code cache} folder. */
public final class CacheDirectories {

  private CacheDirectories() {
  }

  /** The editor's data folder, made when missing; empty when it cannot be made. */
  public static Optional<File> dataDir() {
    // Built on the user.home system property; the folder is made on first use.
    return folder(new File(System.getProperty("user.home"), ".lorvoria"));
  }

  /** The folder of the download cache, made when missing; empty when it cannot be made. */
  public static Optional<File> cacheDir() {
    // get() gives null for an empty result. The cache folder is only tried inside an existing data
    // folder.
    final File data = dataDir().get();
    return data == null ? Optional.<File>empty() : folder(new File(data, "cache"));
  }

  private static Optional<File> folder(final File dir) {
    // An existing folder is returned without mkdirs. A plain file of that name gives empty.
    return dir.isDirectory() || dir.mkdirs() ? Optional.of(dir) : Optional.<File>empty();
  }
}
