package app.editor;

import javax.swing.text.AttributeSet;

public final class AttributeComparator {
    /**
     * Compares only each set's own entries. Sets of different sizes never match. An ignored key
     * still has to be present in both sets, but its values may differ.
     */
    public static boolean sameAttributes(AttributeSet set1, AttributeSet set2) {
	SimpleAttributeEntry[] attr1 = AttributeEntries.toEntries(set1);
	SimpleAttributeEntry[] attr2 = AttributeEntries.toEntries(set2);
	if (attr1.length != attr2.length)
	    return false;

	for (SimpleAttributeEntry attrPair : attr1) {
	    Object key = attrPair.getKey();
	    Object val1 = set1.getAttribute(key);
	    Object val2 = set2.getAttribute(key);

	    // Both values must be present, and either the key is ignored or the values are equal.
	    if (val1 == null || val2 == null
		    || (!AttributeFilter.isIgnored(key) && !val1.equals(val2)))
		return false;
	}

	return true;
    }
}
