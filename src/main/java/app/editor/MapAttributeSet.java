/*
 * Mutable attribute set backed by an insertion-ordered map and an optional resolve parent. The
 * StyleConstants.ResolveAttribute entry is kept both in the map and in a separate field, and
 * getAttribute falls back to that parent for any key missing locally. isDefined, getAttributeCount
 * and getAttributeNames see only the local entries. Equality goes through AttributeComparator, and
 * hashing uses only the keys.
 */
package app.editor;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public class MapAttributeSet implements MutableAttributeSet {

    private Map<Object, Object> attributes;
    private AttributeSet resolveParent;

    public MapAttributeSet() {
	this.attributes = new LinkedHashMap<Object, Object>(1);
    }

    @Override
    public void addAttribute(Object key, Object value) {
	// Null keys and values are rejected, so a null from the map lookup means the key is absent.
	Preconditions.checkNotNull(key);
	Preconditions.checkNotNull(value);

	// The field mirrors the map entry; a ResolveAttribute value that is not an AttributeSet fails
	// the cast before anything is stored.
	if (key == StyleConstants.ResolveAttribute)
	    resolveParent = (AttributeSet) value;

	attributes.put(key, value);
    }

    @Override
    public void addAttributes(AttributeSet attr) {
	AttributeAdder.add(this, attr);
    }

    @Override
    public void removeAttribute(Object name) {
	// Clearing the field stops getAttribute from still inheriting after the entry is gone.
	if (name == StyleConstants.ResolveAttribute)
	    resolveParent = null;

	attributes.remove(name);
    }

    @Override
    public void removeAttributes(AttributeSet attrList) {
	SimpleAttributeEntry[] resolvedAttributes = AttributeEntries.resolveEntries(attrList);
	for (SimpleAttributeEntry attr : resolvedAttributes) {
	    removeAttribute(attr.getKey());
	}
    }

    @Override
    public void removeAttributes(Enumeration<?> attrList) {
	AttributeSetUtil.removeAll(this, attrList);
    }

    @Override
    public void setResolveParent(AttributeSet resolvee) {
	// Goes through addAttribute, which updates both the map entry and the parent field.
	AttributeSetUtil.setResolveAttribute(this, resolvee);
    }

    @Override
    public AttributeSet getResolveParent() {
	return resolveParent;
    }

    @Override
    public boolean containsAttribute(Object name, Object value) {
	if (name == StyleConstants.ResolveAttribute && resolveParent != null) {
	    return resolveParent.equals(value);
	}

	return AttributeSetUtil.hasAttributeValue(this, name, value);
    }

    @Override
    public boolean containsAttributes(AttributeSet attributes) {
	return AttributeSetUtil.containsAllAttributes(this, attributes);
    }

    @Override
    public AttributeSet copyAttributes() {
	// Fills a new MapAttributeSet from this one and wraps it, so any write to the result throws
	// ImmutableModificationException.
	MapAttributeSet immux = new MapAttributeSet();
	immux.addAttributes(this);
	return new ImmutableAttributeSet(immux);
    }

    @Override
    public Object getAttribute(Object key) {
	if (key == StyleConstants.ResolveAttribute) return resolveParent;

	Object value = attributes.get(key);
	// Example: with local {a=1} and a parent holding b=2, getAttribute(b) returns 2, while
	// isDefined(b) is false.
	return (value == null)? attributeNotFound(key): value;
    }

    /**
     * Missing an attribute checks the parent.
     */
    private Object attributeNotFound(Object key) {
	return (resolveParent == null)? null: resolveParent.getAttribute(key);
    }

    @Override public int getAttributeCount() { return attributes.size(); }

    @Override
    public Enumeration<?> getAttributeNames() {
	return Collections.enumeration(attributes.keySet());
    }

    @Override
    public boolean isDefined(Object key) {
	return attributes.containsKey(key);
    }

    @Override
    public boolean isEqual(AttributeSet candidate) {
	// Counts compare local entries only, while the value match uses getAttribute and can be
	// satisfied by inherited values.
	if (getAttributeCount() == candidate.getAttributeCount() &&
		containsAttributes(candidate))
	    return true;

	return false;
    }

    @Override
    public String toString() {
	return String.valueOf(attributes);
    }

    @Override
    public int hashCode() {
	return attributes.keySet().hashCode();
    }

    @Override
    public boolean equals(Object candidate) {
	if (candidate instanceof AttributeSet) {
	    AttributeSet other = (AttributeSet) candidate;
	    // Uses sameAttributes, which ignores the values of keys that AttributeFilter marks as
	    // ignored. hashCode therefore hashes only the keys.
	    return AttributeComparator.sameAttributes(other, this);
	}

	return false;
    }

    /**
     * Clears all attributes.
     */
    public final void clear() {
	// Only the map is emptied; resolveParent stays set, so lookups still fall back to the old
	// parent.
	attributes.clear();
    }
}
