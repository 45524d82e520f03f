package com.lorvoria.cache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** Hands out the cached bytes as they came, a new stream each time. */
public final class IdentityContentConverter extends ContentConverter<InputStream> {

  @Override
  protected InputStream convert(final File file) throws IOException {
    // The whole file is read into memory, so each stream is independent of the file afterwards.
    return new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
  }

  @Override
  protected boolean isReusable() {
    // A stream is read once, so every caller needs a new one.
    return false;
  }
}
