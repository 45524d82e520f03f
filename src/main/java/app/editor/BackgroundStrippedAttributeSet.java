/*
 * Wraps a set and hides the CSS background image and background color attributes from getAttribute
 * and isDefined, while getAttributeNames, getAttributeCount and the other calls still come
 * straight from the delegate.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

public final class BackgroundStrippedAttributeSet extends DelegatingAttributeSet {
    public BackgroundStrippedAttributeSet(AttributeSet delegate) {
	super(delegate);
    }

    @Override
    public final Object getAttribute(Object attrName) {
	if (isStripped(attrName))
	    return null;

	return delegate.getAttribute(attrName);
    }

    @Override
    public final boolean isDefined(Object attrName) {
	if (!isStripped(attrName) && delegate.isDefined(attrName))
	    return true;

	return false;
    }

    private static boolean isStripped(Object attrName) {
	// CSS.Attribute keys are shared static constants, so identity comparison is enough here.
	if (attrName == CSS.Attribute.BACKGROUND_IMAGE
		|| attrName == CSS.Attribute.BACKGROUND_COLOR)
	    return true;

	return false;
    }
}
