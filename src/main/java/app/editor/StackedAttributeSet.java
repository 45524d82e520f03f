/*
 * Reads an array of attribute sets as one set, checking them in array order so that an earlier set
 * hides a later set's value for the same key. Lookups and name lists are worked out afresh from
 * the held sets on every call, so later changes to those sets show through. copyAttributes instead
 * builds a separate flat set. Names are merged without duplicates, and the count and equality
 * checks rely on that.
 */
package app.editor;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/** A stack of attribute sets read as one: the first set with a value for a key gives it. */
public class StackedAttributeSet implements AttributeSet {
    /**
     * Kept as given, not copied; index 0 is consulted first on every lookup.
     */
    private final AttributeSet[] sets;

    public StackedAttributeSet(final AttributeSet[] sets) {
        this.sets = sets;
    }

    @Override
    public Object getAttribute(final Object key) {
        // A null value from one set falls through to the next set, so only a non-null value stops
        // the search.
        for (final AttributeSet set : sets) {
            final Object value = set.getAttribute(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public boolean isDefined(final Object key) {
        for (final AttributeSet set : sets) {
            if (set.isDefined(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getAttributeCount() {
        return names().size();
    }

    @Override
    public Enumeration<?> getAttributeNames() {
        return Collections.enumeration(names());
    }

    private Set<Object> names() {
        // The LinkedHashSet keeps first-seen order and drops repeats, so a key defined in sets 0
        // and 2 counts once.
        final Set<Object> names = new LinkedHashSet<Object>();
        for (final AttributeSet set : sets) {
            for (final Enumeration<?> e = set.getAttributeNames(); e.hasMoreElements();) {
                names.add(e.nextElement());
            }
        }
        return names;
    }

    @Override
    public boolean isEqual(final AttributeSet attr) {
        // Equal when the other set has as many distinct names and each of its values matches what
        // this stack's lookup returns.
        return getAttributeCount() == attr.getAttributeCount() && containsAttributes(attr);
    }

    /** A flat copy in which the earlier sets win, as they do on lookup. */
    @Override
    public AttributeSet copyAttributes() {
        final MutableAttributeSet copy = new MapAttributeSet();
        // Walks from the last set to the first, so earlier sets are added last; for a key in sets
        // 0 and 1, set 0 is applied after set 1.
        for (int i = sets.length - 1; i >= 0; i--) {
            AttributeAdder.add(copy, sets[i]);
        }
        return copy;
    }

    @Override
    public boolean containsAttribute(final Object name, final Object value) {
        return value.equals(getAttribute(name));
    }

    @Override
    public boolean containsAttributes(final AttributeSet attributes) {
        for (final Enumeration<?> e = attributes.getAttributeNames(); e.hasMoreElements();) {
            final Object name = e.nextElement();
            if (!attributes.getAttribute(name).equals(getAttribute(name))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public AttributeSet getResolveParent() {
        // No parent is given, because the loop in getAttribute already resolves values across the
        // stack.
        return null;
    }
}
