package com.lorvoria.cache;

import java.io.File;
import java.io.IOException;

/** Turns the bytes of a cached download into the object callers ask for. */
public abstract class ContentConverter<T> {

  private String charset;

  /** The charset the server named for the content; null when unknown. */
  public void setCharset(final String charset) {
    this.charset = charset;
  }

  protected final String getCharset() {
    return charset;
  }

  /** The object made from the cached file. */
  protected abstract T convert(File file) throws IOException;

  /** Whether one converted object may be handed to every caller; a stream may not. */
  protected boolean isReusable() {
    // Default true: the result is kept softly and shared by all callers of CachedItem.getObject.
    return true;
  }
}
