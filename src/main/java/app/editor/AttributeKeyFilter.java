/*
 * Builds a blank set of the same kind as the input and copies into it only those resolved entries
 * whose key passes the predicate; the input itself is not modified.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeKeyFilter {

    public static MutableAttributeSet filter(AttributeSet attributes, AttributeKeyPredicate filter) {
    	MutableAttributeSet filtered = AttributeSetFactory.createLike(attributes);
	SimpleAttributeEntry[] resolveEntries = AttributeEntries.resolveEntries(attributes);

    	for (SimpleAttributeEntry attr : resolveEntries) {
	    Object key = attr.getKey();
	    if (filter.test(key))
		filtered.addAttribute(key, attr.getValue());
    	}

    	return filtered;
    }
}
