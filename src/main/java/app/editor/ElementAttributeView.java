/*
 * Combines an Element with a separate AttributeSet in one object. Each AttributeSet method answers
 * from the given attributes, and each Element method answers from the element, so callers can pass
 * it wherever either interface is expected. The two sources are not kept in step: the attribute
 * view and the element's own attributes may hold different entries.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;

final class ElementAttributeView implements AttributeSet, Element {
    /**
     * Source of structure only: document, parent, name, offsets and child elements.
     */
    private final Element element;
    /**
     * Source of every attribute query, including the resolve parent; it need not match
     * element.getAttributes().
     */
    private final AttributeSet attributes;

    public ElementAttributeView(Element element, AttributeSet attributes) {
	this.attributes = attributes;
	this.element = element;
    }

    @Override public final int getAttributeCount() {
	return attributes.getAttributeCount();
    }

    @Override public final boolean isDefined(Object attrName) {
	return attributes.isDefined(attrName);
    }

    @Override public final boolean isEqual(AttributeSet attr) {
	return attributes.isEqual(attr);
    }

    @Override public final AttributeSet copyAttributes() {
	return attributes.copyAttributes();
    }

    @Override public final Object getAttribute(Object attrName) {
	return attributes.getAttribute(attrName);
    }

    @Override public final Enumeration<?> getAttributeNames() {
	return attributes.getAttributeNames();
    }

    @Override public final boolean containsAttribute(Object name, Object value) {
	return attributes.containsAttribute(name, value);
    }

    /**
     * The parameter shadows the field, so this.attributes selects the stored set and the argument
     * is the set being tested.
     */
    @Override public final boolean containsAttributes(AttributeSet attributes) {
	return this.attributes.containsAttributes(attributes);
    }

    @Override public final AttributeSet getResolveParent() {
	return attributes.getResolveParent();
    }

    @Override public final Document getDocument() {
	return element.getDocument();
    }

    @Override public final Element getParentElement() {
	return element.getParentElement();
    }

    @Override public final String getName() {
	return element.getName();
    }

    /**
     * Returns the wrapped element's attributes, not the set that this view answers attribute
     * queries from.
     */
    @Override public final AttributeSet getAttributes() {
	return element.getAttributes();
    }

    @Override public final int getStartOffset() {
	return element.getStartOffset();
    }

    @Override public final int getEndOffset() {
	return element.getEndOffset();
    }

    @Override public final int getElementIndex(int index) {
	return element.getElementIndex(index);
    }

    @Override public final int getElementCount() {
	return element.getElementCount();
    }

    @Override public final Element getElement(int index) {
	return element.getElement(index);
    }

    @Override public final boolean isLeaf() {
	return element.isLeaf();
    }
}
