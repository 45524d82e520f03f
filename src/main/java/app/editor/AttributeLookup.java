package app.editor;

import javax.swing.text.AttributeSet;

/** Reads one attribute as text. */
public final class AttributeLookup {
    private AttributeLookup() {
    }

    /** The value as a string, or empty when the set has none. */
    public static Optional<String> getAttributeValue(final AttributeSet attributes, final Object key) {
        // Any value object is read through its toString, so non-string values come back as their
        // text.
        final Object value = attributes.getAttribute(key);
        return value == null ? Optional.<String>empty() : Optional.of(value.toString());
    }
}
