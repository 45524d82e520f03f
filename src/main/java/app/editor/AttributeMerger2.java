/*
 * Merges an AttributeSet into a collection of entries under a key. When an entry with that key and
 * an AttributeSet value already exists, the new attributes are added into that value in place;
 * otherwise a new entry is appended through AttributeEntries2.
 */
package app.editor;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeMerger2 {

    public static void mergeEntry(final Collection<SimpleAttributeEntry> entries, final Object key,
                                  final Object value) {
        // Any value that is not an AttributeSet, null included, is rejected before the collection
        // is touched.
        if (!(value instanceof AttributeSet))
            throw new IllegalArgumentException("Value must be AttributeSet");

        final AttributeSet attributes = (AttributeSet) value;

        final SimpleAttributeEntry entry;
        // The found value must be a MutableAttributeSet for this cast to succeed; the merge writes
        // into that set in place, so every holder of it sees the added attributes.
        if ((entry = findEntry(entries, key)) == null)
            AttributeEntries2.addEntry(entries, key, attributes);
        else
            ((MutableAttributeSet) entry.getValue()).addAttributes(attributes);
    }

    private static SimpleAttributeEntry findEntry(final Collection<SimpleAttributeEntry> entries, final Object key) {
        SimpleAttributeEntry newEntry = null;

        // Keys match by identity, not equals, and the loop runs to the end, so with several
        // matches the last one wins; entries whose value is not an AttributeSet are skipped.
        for (final SimpleAttributeEntry existingEntry : entries) {
            if (existingEntry.getKey() == key && existingEntry.getValue() instanceof AttributeSet)
                newEntry = existingEntry;
        }

        return newEntry;
    }

}
