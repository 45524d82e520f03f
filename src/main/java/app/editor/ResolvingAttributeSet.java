/*
 * Adapts an AttributeStorage to Swing's MutableAttributeSet. Writes and removals go straight to
 * the storage, lookups fall back to the resolve parent kept in that storage, and hashing follows
 * the storage. Equality compares storages when the other set also exposes one, and otherwise falls
 * back to an attribute-by-attribute comparison.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * A resolving attribute set is simply one which delegates to its underlying parent
 * should the requested attribute not be present in this attribute set.
 */
public final class ResolvingAttributeSet implements StyleSource, MutableAttributeSet {
    /**
     * Not final because removing this set's attributes from itself replaces the storage with a
     * fresh one.
     */
    private AttributeStorage storage;

    public ResolvingAttributeSet(final AttributeStorage storage) {
        this.storage = storage;
    }

    @Override public int hashCode() {
        return this.storage.hashCode();
    }

    @Override public void addAttribute(final Object name, final Object value) {
        this.storage.put(name, value);
    }

    @Override public void addAttributes(final AttributeSet attributes) {
        AttributeCopier.addAll(this, attributes);
    }

    @Override public void removeAttributes(final AttributeSet attributes) {
        // Passing this set itself swaps in a new empty AttributeStorage in one step, instead of
        // removing names while reading them from the same set.
        if (attributes == this) {
            this.storage = new AttributeStorage();
        } else {
            AttributeSetUtil.removeAll(this, attributes.getAttributeNames());
        }
    }

    /**
     * The parent is written by AttributeSetUtil and read back from storage.getParent, which
     * getResolveParent casts to AttributeSet.
     */
    @Override public void setResolveParent(final AttributeSet parent) {
        AttributeSetUtil.setResolveAttribute(this, parent);
    }

    @Override public boolean isEqual(final AttributeSet attrEq) {
        return this.equals(attrEq);
    }

    @Override public boolean equals(final Object otherObject) {
        if (!(otherObject instanceof AttributeSet))
            return false;
        // Two StyleSources are equal when their storages are equal, which matches hashCode; any
        // other AttributeSet goes through AttributeComparator.
        if (otherObject instanceof StyleSource)
            return this.storage.equals(((StyleSource) otherObject).getStorage());
        return AttributeComparator.sameAttributes(this, (AttributeSet) otherObject);
    }

    @Override public String toString() {
        return "DefaultAttributeSetListAdapter[" + storage + "]";
    }

    @Override public int getAttributeCount() {
        return storage.size();
    }

    /**
     * Only this set's own storage is checked; unlike getAttribute, the resolve parent is not
     * consulted.
     */
    @Override public boolean isDefined(final Object key) {
        return storage.get(key) != null;
    }

    @SuppressWarnings({ "unchecked" })
    @Override public Enumeration<Object> getAttributeNames() {
        final SimpleAttributeEntry[] entries = storage.entries();
        final List<Object> keys = new ArrayList<>(entries.length);

        // Keys are kept once each in first-seen order: entries (a,1), (b,2), (a,3) give a, b.
        for (final SimpleAttributeEntry entry : entries) {
            final Object k = entry.getKey();
            if (!keys.contains(k))
                keys.add(k);
        }
        return Collections.enumeration(keys);
    }

    @Override public Object getAttribute(final Object key) {
        Object value;
        // A null from storage counts as absent; the lookup then asks the parent and returns null
        // only when there is no parent or the parent also has nothing.
        if ((value = this.storage.get(key)) == null) {
            final AttributeSet parent = this.getResolveParent();
            if (parent == null) return null;
            return parent.getAttribute(key);
        } else {
            return value;
        }
    }

    @Override public boolean containsAttribute(final Object key, final Object value) {
        return storage.contains(key, value);
    }

    @Override public void removeAttribute(final Object key) {
        storage.remove(key);
    }

    @Override public void removeAttributes(final Enumeration<?> names) {
        AttributeSetUtil.removeAll(this, names);
    }

    @Override public AttributeStorage getStorage() {
        return storage;
    }

    @Override public AttributeSet copyAttributes() {
        // The result is an ImmutableAttributeSet around a copy made by AttributeSetFactory, not
        // this live set.
        final MutableAttributeSet myCopy = AttributeSetFactory.copyOf(this);
        return new ImmutableAttributeSet(myCopy);
    }

    @Override public AttributeSet getResolveParent() {
        return (AttributeSet) storage.getParent();
    }

    @Override public boolean containsAttributes(final AttributeSet attributes) {
        return AttributeSetUtil.containsAllAttributes(this, attributes);
    }
}
