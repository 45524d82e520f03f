/*
 * Presents another set as a MutableAttributeSet that refuses changes: queries, hashCode and equals
 * go to the delegate, and each mutator throws ImmutableModificationException. Through
 * AttributeSetWrapper, AttributeEntries.resolveEntries unwraps it to reach the delegate. Changes
 * made to the delegate through another reference still show through.
 * MapAttributeSet.copyAttributes returns its copies in this wrapper.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * An immutable attribute set.
 */
public final class ImmutableAttributeSet implements AttributeSetWrapper, MutableAttributeSet {
    /**
     * Never reassigned after construction, so getWrapped returns the constructor argument.
     */
    private AttributeSet delegate;

    public ImmutableAttributeSet(AttributeSet delegate) {
	this.delegate = delegate;
    }

    @Override
    public final int getAttributeCount() {
	return delegate.getAttributeCount();
    }

    @Override
    public final boolean isDefined(Object attrName) {
	return delegate.isDefined(attrName);
    }

    @Override
    public final boolean isEqual(AttributeSet attr) {
	return delegate.isEqual(attr);
    }

    @Override
    public final AttributeSet copyAttributes() {
	return delegate.copyAttributes();
    }

    @Override
    public final Object getAttribute(Object attrName) {
	return delegate.getAttribute(attrName);
    }

    @Override
    public final Enumeration getAttributeNames() {
	return delegate.getAttributeNames();
    }

    @Override
    public final boolean containsAttribute(Object name, Object value) {
	return delegate.containsAttribute(name, value);
    }

    @Override
    public final boolean containsAttributes(AttributeSet attributes) {
	return delegate.containsAttributes(attributes);
    }

    @Override
    public final AttributeSet getResolveParent() {
	return delegate.getResolveParent();
    }

    /**
     * Each mutator throws instead of silently ignoring the call, so code expecting a mutable set
     * fails at its first write.
     */
    @Override
    public final void addAttribute(Object name, Object value) {
	throw new ImmutableModificationException();
    }

    @Override
    public final void addAttributes(AttributeSet attr) {
	throw new ImmutableModificationException();
    }

    @Override
    public final void removeAttribute(Object attr) {
	throw new ImmutableModificationException();
    }

    @Override
    public final void removeAttributes(Enumeration<?> attrs) {
	throw new ImmutableModificationException();
    }

    @Override
    public final void removeAttributes(AttributeSet attrs) {
	throw new ImmutableModificationException();
    }

    @Override
    public final void setResolveParent(AttributeSet parent) {
	throw new ImmutableModificationException();
    }

    /**
     * Hashing is the delegate's, so the wrapper hashes like the set it wraps.
     */
    @Override
    public final int hashCode() {
	return delegate.hashCode();
    }

    @Override
    public final boolean equals(Object oth) {
	return delegate.equals(oth);
    }

    @Override
    public final String toString() {
	// Example: a delegate that prints as {a=1} gives "Immutable[{a=1}]" followed by a tab.
	StringBuilder builder = new StringBuilder("Immutable[");
	builder.append(delegate.toString()).append("]\t");
	return builder.toString();
    }

    @Override
    public final AttributeSet getWrapped() {
	return this.delegate;
    }
}
