/*
 * Helpers shared by MutableAttributeSet implementations: removing keys in bulk, storing a resolve
 * parent as an ordinary attribute, and checking values, where containsAllAttributes tests each
 * candidate entry through hasAttributeValue.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public final class AttributeSetUtil {
    public static void removeAll(MutableAttributeSet set, Enumeration<?> attrs) {
	while (attrs.hasMoreElements()) {
	    Object attr = attrs.nextElement();
	    set.removeAttribute(attr);
	}
    }

    public static void setResolveAttribute(MutableAttributeSet set, AttributeSet resolvee) {
	// Stored as an ordinary attribute rather than through set.setResolveParent().
	set.addAttribute(StyleConstants.ResolveAttribute, resolvee);
    }

    public static boolean hasAttributeValue(MutableAttributeSet set, Object attrName,
	    Object attrValue) {
	Object existing = set.getAttribute(attrName);
	// Lookup uses the set's getAttribute, which in MapAttributeSet falls back to the resolve
	// parent, so an inherited value can match; a null lookup never matches.
	if (existing != null && existing.equals(attrValue))
	    return true;

	return false;
    }

    public static boolean containsAllAttributes(MutableAttributeSet set,
	    AttributeSet candidate) {
	// Only the candidate's own entries are tested, and an empty candidate gives true.
	SimpleAttributeEntry[] entries = AttributeEntries.toEntries(candidate);
	for (SimpleAttributeEntry next : entries) {
	    Object attrName = next.getKey();
	    Object attrValue = next.getValue();
	    if (!hasAttributeValue(set, attrName, attrValue))
		return false;
	}

	return true;
    }
}
