package com.lorvoria.cache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * One cache entry: a downloaded file with the converter that reads it, or an object held in
 * memory only. The converted object is kept softly and made again from the file when needed.
 */
public final class CachedItem<T> {

  private final File cacheFile;
  private final ContentConverter<T> converter;
  /**
   * The file's modification time when this entry was made, or the creation time for a held object.
   */
  private final long lastModified;
  private volatile Date expiry;
  /**
   * Soft, so the collector may drop the converted object under memory pressure; getObject makes it
   * again from the file.
   */
  private volatile SoftReference<T> converted = new SoftReference<T>(null);
  /**
   * Held strongly: an object made in memory has no file to rebuild it from.
   */
  private final T held;

  CachedItem(final File cacheFile, final ContentConverter<T> converter, final Date expiry) {
    this.cacheFile = cacheFile;
    this.converter = converter;
    this.expiry = expiry;
    this.lastModified = cacheFile.lastModified();
    this.held = null;
  }

  CachedItem(final T object) {
    this.cacheFile = null;
    this.converter = null;
    this.lastModified = System.currentTimeMillis();
    this.held = object;
  }

  /** Whether the data is still there: the object held, or the cached file. */
  public boolean isDataValid() {
    // A held object stays valid while this item lives. A file entry turns invalid once its file is
    // gone.
    return cacheFile == null ? held != null : cacheFile.isFile();
  }

  /** True once the expiry date has passed; an entry without one does not expire. */
  public boolean isExpired() {
    final Date date = expiry;
    // Read once, since another thread may set a new expiry. An expiry equal to now already counts
    // as expired.
    return date != null && !date.after(new Date());
  }

  /** When the cached copy was stored, in milliseconds; sent as If-Modified-Since. */
  public long getLastModified() {
    return lastModified;
  }

  /** The file holding the data; null for an object held in memory. */
  public File getCacheFile() {
    return cacheFile;
  }

  public T getObject() throws IOException {
    if (cacheFile == null) {
      return held;
    }
    // A converter that is not reusable, e.g. a stream, makes a new object on every call, and none
    // is kept.
    if (!converter.isReusable()) {
      return converter.convert(cacheFile);
    }
    // Two threads may both find null and convert. The last object stays cached, and each caller
    // keeps its own.
    T object = converted.get();
    if (object == null) {
      object = converter.convert(cacheFile);
      converted = new SoftReference<T>(object);
    }
    return object;
  }

  void setExpiry(final Date expiry) {
    this.expiry = expiry;
  }
}
