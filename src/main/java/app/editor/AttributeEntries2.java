package app.editor;

import java.util.Collection;

public final class AttributeEntries2 {

    public static void addEntry(final Collection<Attribute2> entries, final Object key,
                                final Object value) {
        final Attribute2 nextEntry;
        nextEntry = Attribute2.of(key, value);
        // An entry equal to one already in the collection is not added again.
        if (!entries.contains(nextEntry))
            entries.add(nextEntry);
    }
}
