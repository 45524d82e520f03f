package app.editor;

import java.util.Map;

public final class MapKeys {

    /** Remove @keys from @map, if they exist. */
    public static <K> void removeKeys(Map<K, ?> map, Iterable<K> keys) {
        for (K key : keys) {
            map.remove(key);
        }
    }

}
