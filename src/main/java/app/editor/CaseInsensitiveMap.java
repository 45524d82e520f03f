package app.editor;

import java.util.TreeMap;

/**
 * A map keyed by strings that ignores the case of keys; a key keeps the case it was first put with.
 */
public final class CaseInsensitiveMap<V> extends TreeMap<String, V> {

  public CaseInsensitiveMap() {
    // Keys compare by CASE_INSENSITIVE_ORDER, so "Dir" and "dir" are one entry; a null key throws
    // NullPointerException.
    super(String.CASE_INSENSITIVE_ORDER);
  }

  /**
   * The same as put: every key of this map is compared without case.
   */
  public V putIgnoreCase(final String key, final V value) {
    return put(key, value);
  }
}
