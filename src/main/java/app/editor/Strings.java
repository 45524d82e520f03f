package app.editor;

import java.util.Collection;

public final class Strings  {
    /**
     * Joins the pieces with no separator; an empty collection gives "".
     */
    public static <T> String joinToString(Collection<T> collection, Function<T, String> mapper) {
        StringBuilder result = new StringBuilder();
        for (T i : collection) {
            result.append((String) mapper.apply(i));
        }
        return result.toString();
    }
}
