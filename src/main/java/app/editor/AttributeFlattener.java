/*
 * Flattens a set: it fills a blank set of the same kind with the resolved entries, replacing
 * StyleConstants keys with their CSS key and value wherever StyleConstantUnwrapper has a mapping.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeFlattener implements AttributeResolver {
    private AttributeFlattener() { }

    public static AttributeFlattener create() {
	return new AttributeFlattener();
    }

    @Override
    public final AttributeSet resolve(AttributeSet attributes) {
	MutableAttributeSet flatAttributes = AttributeSetFactory.createLike(attributes);
	SimpleAttributeEntry[] resolveEntries = AttributeEntries.resolveEntries(attributes);

	for (SimpleAttributeEntry entry : resolveEntries) {
	    // If we have style constants, let's try to downport them to CSS equivalents
	    SimpleAttributeEntry attr = (SimpleAttributeEntry) StyleConstantUnwrapper.unwrap(entry);
	    Object key = attr.getKey();
	    Object value = attr.getValue();
	    flatAttributes.addAttribute(key, value);
	}

	return flatAttributes;
    }
}
