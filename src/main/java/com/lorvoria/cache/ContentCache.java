package com.lorvoria.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The download cache shared by every HTTP manager: the content of each URL in a file of the
 * cache folder, with its expiry date. The index lives as long as the program.
 */
public final class ContentCache {

  private static final ContentCache INSTANCE = new ContentCache();

  /**
   * Keyed by the URL's external form. Guarded by this.
   */
  private final Map<String, CachedItem<?>> items = new HashMap<String, CachedItem<?>>();
  /**
   * Chosen on the first write and kept for every later one.
   */
  private File folder;

  private ContentCache() {
  }

  public static ContentCache getInstance() {
    return INSTANCE;
  }

  /** The entry for the URL, null when there is none. */
  public synchronized CachedItem<?> getCachedItem(final URL url) {
    return items.get(url.toExternalForm());
  }

  /** Sets the new expiry date of an entry the server said has not changed. */
  public static void updateExpiry(final CachedItem<?> item, final Date expiry) {
    item.setExpiry(expiry);
  }

  /**
   * The entry leaves the index under the lock. The file is deleted outside it.
   */
  public void remove(final URL url) {
    final CachedItem<?> item;
    synchronized (this) {
      item = items.remove(url.toExternalForm());
    }
    if (item != null && item.getCacheFile() != null) {
      item.getCacheFile().delete();
    }
  }

  /**
   * Stores the content read from the stream (which is closed) for the URL and returns it
   * converted.
   */
  public <T> T put(final URL url, final InputStream in, final ContentConverter<T> converter,
      final Date expiry) throws IOException {
    if (in == null) {
      throw new IOException("No content was received from " + url);
    }
    // The file is named by the SHA-256 of the URL, so a URL always maps to the same file.
    final File file = fileFor(url);
    // The data goes to a temporary file in the same folder and is moved over the target. A failed
    // copy never leaves a half-written file under the final name.
    final File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
    try {
      Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
      Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } finally {
      in.close();
      // Removes the part file when the move did not happen. After a move it is gone and delete
      // just returns false.
      part.delete();
    }
    // Made after the move, so lastModified is the new file's time.
    final CachedItem<T> item = new CachedItem<T>(file, converter, expiry);
    synchronized (this) {
      items.put(url.toExternalForm(), item);
    }
    // Converted through the item, so a reusable result is kept there.
    return item.getObject();
  }

  /** Keeps an object made in the program (not downloaded) under the URL, without expiry. */
  synchronized <T> CachedItem<T> putObject(final URL url, final T object) {
    final CachedItem<T> item = new CachedItem<T>(object);
    items.put(url.toExternalForm(), item);
    return item;
  }

  private File fileFor(final URL url) throws IOException {
    synchronized (this) {
      // The folder is set once, under the lock. A temp directory is used when the data folder
      // cannot be made.
      if (folder == null) {
        folder = CacheDirectories.cacheDir().get();
        if (folder == null) {
          folder = Files.createTempDirectory("lorvoria-cache").toFile();
        }
      }
    }
    return new File(folder, digest(url.toExternalForm()));
  }

  private static String digest(final String text) {
    try {
      final StringBuilder name = new StringBuilder();
      for (final byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
        // Each byte as two lowercase hex digits: 32 bytes give a 64-character name.
        name.append(String.format("%02x", b & 0xff));
      }
      return name.toString();
    } catch (final NoSuchAlgorithmException e) {
      // Every Java platform must support SHA-256.
      throw new IllegalStateException(e);
    }
  }
}
