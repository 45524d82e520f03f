/*
 * Keeps the attributes of one set in a LinkedHashMap, where storing null deletes a key, so no
 * stored value is ever null. entries() copies the map into an array in key order. getParent reads
 * the ResolveAttribute entry. equals and hashCode compare only the presence, not the value, of
 * keys that AttributeFilter.isIgnored reports.
 */
package app.editor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.text.StyleConstants;

/** The entries behind a ResolvingAttributeSet, one per key in order; the resolve parent is one of them. */
public final class AttributeStorage {
    /**
     * Insertion order is kept, so entries() and toString list keys in the order they were first
     * put; replacing a value keeps the key in its place.
     */
    private final Map<Object, Object> entries = new LinkedHashMap<Object, Object>(4);

    /** A null value removes the key. */
    public void put(final Object key, final Object value) {
        // Removing instead of storing null keeps every value non-null, which lets get, contains
        // and equals treat null as meaning absent.
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }

    public Object get(final Object key) {
        return entries.get(key);
    }

    public void remove(final Object key) {
        entries.remove(key);
    }

    public boolean contains(final Object key, final Object value) {
        final Object stored = entries.get(key);
        // Because values are never null, contains(key, null) is always false.
        return stored != null && stored.equals(value);
    }

    public int size() {
        return entries.size();
    }

    public SimpleAttributeEntry[] entries() {
        final SimpleAttributeEntry[] result = new SimpleAttributeEntry[entries.size()];
        int i = 0;
        for (final Map.Entry<Object, Object> entry : entries.entrySet()) {
            // The array was sized from the same map just before, and nothing changes the map
            // during the loop, so i stays in bounds.
            result[i++] = SimpleAttributeEntry.of(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public SimpleAttributeEntry[] getEntries() {
        return entries();
    }

    public Object getParent() {
        return entries.get(StyleConstants.ResolveAttribute);
    }

    /**
     * Equal when both hold the same keys with equal values; keys that AttributeFilter ignores
     * only have to be present in both.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof AttributeStorage)) {
            return false;
        }
        final Map<Object, Object> other = ((AttributeStorage) o).entries;
        // With equal sizes, finding every key of this map in the other proves both hold the same
        // keys.
        if (other.size() != entries.size()) {
            return false;
        }
        for (final Map.Entry<Object, Object> entry : entries.entrySet()) {
            final Object value = other.get(entry.getKey());
            if (value == null || (!AttributeFilter.isIgnored(entry.getKey()) && !value.equals(entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (final Map.Entry<Object, Object> entry : entries.entrySet()) {
            // Summing keeps the hash independent of order; ignored keys add only their key hash,
            // so two storages that equals accepts despite different ignored values still hash
            // alike.
            hash += entry.getKey().hashCode() ^ (AttributeFilter.isIgnored(entry.getKey()) ? 0 : entry.getValue().hashCode());
        }
        return hash;
    }

    @Override
    public String toString() {
        return String.valueOf(entries);
    }
}
