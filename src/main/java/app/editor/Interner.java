package app.editor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A pool that keeps one instance of each group of equal values.
 */
public final class Interner<T> {

  private final ConcurrentHashMap<T, T> pool = new ConcurrentHashMap<T, T>();

  /**
   * The pooled instance equal to value; value itself is pooled when none is yet.
   */
  public T intern(final T value) {
    // putIfAbsent is atomic, so concurrent callers with equal values get the same instance. A null
    // value throws, and the pool never shrinks.
    final T pooled = pool.putIfAbsent(value, value);
    return pooled != null ? pooled : value;
  }
}
