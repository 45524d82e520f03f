/*
 * Forwards each AttributeSet call unchanged to a delegate that is fixed at construction;
 * subclasses such as BackgroundStrippedAttributeSet override selected methods and reach the same
 * set through the protected field.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;

public class DelegatingAttributeSet implements AttributeSet {
    /**
     * Visible to subclasses and never reassigned after construction.
     */
    protected final AttributeSet delegate;

    public DelegatingAttributeSet(AttributeSet delegate) {
	this.delegate = delegate;
    }

    public boolean containsAttribute(Object name, Object value) {
	return delegate.containsAttribute(name, value);
    }

    public boolean containsAttributes(AttributeSet attrs) {
	return delegate.containsAttributes(attrs);
    }

    /**
     * Returns the delegate's own copy, so a subclass that overrides only lookups is not reflected
     * in the copy.
     */
    public AttributeSet copyAttributes() {
	return delegate.copyAttributes();
    }

    public int getAttributeCount() {
	return delegate.getAttributeCount();
    }

    public boolean isDefined(Object attrName) {
	return delegate.isDefined(attrName);
    }

    public Enumeration getAttributeNames() {
	return delegate.getAttributeNames();
    }

    public AttributeSet getResolveParent() {
	return delegate.getResolveParent();
    }

    public boolean isEqual(AttributeSet attrs) {
	return delegate.isEqual(attrs);
    }

    public Object getAttribute(Object name) {
	return delegate.getAttribute(name);
    }
}
