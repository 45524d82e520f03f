/*
 * Builds a new list holding the element followed by every element of the input, leaving the input
 * unchanged.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

public final class Prepend {

    public static <T> List<T> prepend(T element, List<T> list) {
        List result = new ArrayList();
        result.add(element);
        result.addAll(list);
        return result;
    }
}
