/*
 * String helpers: concatenation with or without a separator, a text search taking the needle
 * before the text, and an emptiness check that accepts null.
 */
package app.editor;

import java.util.Collection;

public final class Strings  {
    public static <T> String joinToString(Collection<T> collection, Function<T, String> mapper) {
        StringBuilder result = new StringBuilder();
        for (T i : collection) {
            // Mapped values are appended with no separator, so [1, 2] mapped with toString gives
            // "12".
            result.append((String) mapper.apply(i));
        }
        return result.toString();
    }

    public static String join(String separator, Collection<String> parts) {
        // String.join puts the separator only between parts: join(", ", [a, b]) gives "a, b".
        return String.join(separator, parts);
    }

    /**
     * Index of needle in text, -1 when absent.
     */
    public static int indexOf(String needle, String text) {
        return text.indexOf(needle);
    }

    /**
     * True for null as well as for "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
