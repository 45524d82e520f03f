/*
 * Map helpers that turn lookups into Optional results and build a HashMap from a list of key-value
 * pairs.
 */
package app.editor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Maps {
    public static <K, V> Function<K, Optional<V>> lookup(Map<K, V> map) {
        return new Function<K, Optional<V>>() {
            public final Optional<V> apply(K key) {
                return Maps.getOptional(map, key);
            }
        };
    }

    public static <K, V> Optional<V> getOptional(Map<K, V> map, K key) {
        // containsKey is checked instead of testing get() for null, so presence is decided by the
        // key, not by the stored value.
        if (map.containsKey(key)) {
            return Optional.of(map.get(key));
        }
        return Optional.empty();
    }

    public static <K, V> Map<K, V> toMap(List<HtmlAttribute<K, V>> list) {
        Map<K, V> map = new HashMap(list.size());
        for (HtmlAttribute<K, V> pair : list) {
            // With duplicate keys the later pair wins, since put overwrites the earlier value.
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
