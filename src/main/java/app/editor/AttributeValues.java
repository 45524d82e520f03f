/*
 * Forwards to AttributeLookup: a present value comes back as its toString text, an absent one as
 * empty.
 */
package app.editor;

import javax.swing.text.AttributeSet;

/** Optional attribute values. */
public final class AttributeValues {
    private AttributeValues() {
    }

    public static Optional<String> getOptional(final AttributeSet attributes, final Object key) {
        return AttributeLookup.getAttributeValue(attributes, key);
    }
}
