package app.editor;

import java.util.ArrayList;
import java.util.Collection;

/** Searches of any collection, handing on to the list searches. */
public final class CollectionSearch {

    private CollectionSearch() {
    }

    public static <T> boolean anyMatch(final Collection<T> items, final Function<T, Boolean> predicate) {
        // The items are copied into a new list first, so any collection can be searched.
        return Lists2.anyMatch(predicate, new ArrayList<T>(items));
    }
}
