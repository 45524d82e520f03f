package app.editor;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * A value for every constant of an enum, computed once when the mapping is built.
 */
public final class EnumMapping<K extends Enum<K>, V> {

  /**
   * An EnumMap, so the values come out in declaration order. f is not called again after the
   * build.
   */
  private final Map<K, V> values;

  /**
   * The mapping as a function; it gives null for a null key.
   */
  public final Function<K, V> asFunction = new Function<K, V>() {
    @Override
    public final V apply(final K key) {
      return get(key);
    }
  };

  private EnumMapping(final Map<K, V> values) {
    this.values = values;
  }

  /**
   * Calls f once for each constant, in declaration order.
   */
  public static <K extends Enum<K>, V> EnumMapping<K, V> fromFunction(final Class<K> type, final Function<K, V> f) {
    final Map<K, V> values = new EnumMap<K, V>(type);
    for (final K key : type.getEnumConstants()) {
      // A null from f is stored, and get then gives null just as for a missing key.
      values.put(key, f.apply(key));
    }
    return new EnumMapping<K, V>(values);
  }

  public V get(final K key) {
    return values.get(key);
  }

  /**
   * The values in the order of the constants.
   */
  public Collection<V> values() {
    return values.values();
  }
}
