/*
 * Builds a deep copy of an attribute set: it starts from a blank set of the same kind, walks the
 * resolved entries, and recurses into each nested attribute set value, so nested sets are new
 * objects.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeDeepCopy {
    public static MutableAttributeSet deepCopy(AttributeSet attributes) {
	MutableAttributeSet copy = AttributeSetFactory.createLike(attributes);
	SimpleAttributeEntry[] resolveEntries = AttributeEntries.resolveEntries(attributes);

	for (SimpleAttributeEntry resolveEntry : resolveEntries) {
	    Object key = resolveEntry.getKey();
	    Object value = resolveEntry.getValue();

	    // ViewAttributeSet values are stored as is rather than copied; values that are not
	    // attribute sets are always shared with the source.
	    if (AttributeSet.class.isAssignableFrom(value.getClass())
		    && !ViewAttributeSet.class.isAssignableFrom(value.getClass()))
		value = deepCopy((AttributeSet) value);

	    copy.addAttribute(key, value);
	}

	return copy;
    }
}
