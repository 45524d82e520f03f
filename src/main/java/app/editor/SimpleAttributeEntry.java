/*
 * Holds one attribute key with its value as a fixed pair, created only through the static of
 * method; equality and hashing both use the key and the value, and either may be null.
 */
package app.editor;

import java.util.Objects;

/** An attribute key with its value; equal when both key and value are equal. */
public final class SimpleAttributeEntry implements AttributeEntry {
    private final Object key;
    private final Object value;

    private SimpleAttributeEntry(final Object key, final Object value) {
        this.key = key;
        this.value = value;
    }

    public static SimpleAttributeEntry of(final Object key, final Object value) {
        return new SimpleAttributeEntry(key, value);
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test also rejects null.
        if (!(o instanceof SimpleAttributeEntry)) {
            return false;
        }
        final SimpleAttributeEntry other = (SimpleAttributeEntry) o;
        // Objects.equals lets two null keys, or two null values, count as equal.
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        // A null part prints as "null", e.g. key "a" with no value gives "a=null".
        return key + "=" + value;
    }
}
