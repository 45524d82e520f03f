package com.lorvoria.cache;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

/** Opens a cached download as a jar. */
public final class JarFileConverter extends ContentConverter<JarFile> {

  @Override
  protected JarFile convert(final File file) throws IOException {
    // Each conversion opens the file. The JarFile is reusable, so the cached one is shared.
    return new JarFile(file);
  }
}
