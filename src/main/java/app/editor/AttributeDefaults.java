/*
 * Adds an empty MapAttributeSet under the tag only when the parent does not already define it, so
 * an existing entry is kept.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;

/**
 * Ensures attributes exist.
 */
public final class AttributeDefaults {
    public static void ensureDefined(MutableAttributeSet parent, Object tag) {
	if (!parent.isDefined(tag)) {
	    parent.addAttribute(tag, new MapAttributeSet());
	}
    }
}
