/*
 * Appends a key-value entry built by SimpleAttributeEntry.of unless the collection already
 * contains an equal entry, so repeated calls with equal pairs add it once.
 */
package app.editor;

import java.util.Collection;

public final class AttributeEntries2 {

    public static void addEntry(final Collection<SimpleAttributeEntry> entries, final Object key,
                                final Object value) {
        final SimpleAttributeEntry nextEntry;
        nextEntry = SimpleAttributeEntry.of(key, value);
        if (!entries.contains(nextEntry))
            entries.add(nextEntry);
    }
}
