package app.editor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/** An element's own attributes, and values cached beside them until those attributes change. */
public final class ResolvedAttributes {
    /**
     * Keys are weak, so an element dropped from its document can be collected with its store.
     */
    private static final Map<Element, ResolvedAttributes> cache = new WeakHashMap<Element, ResolvedAttributes>();

    private final AttributeSet attributes;
    private final WeakReference<AttributeSet> element;
    private final Map<Object, Object> values = new HashMap<Object, Object>(2);
    private AttributeSet snapshot;

    private ResolvedAttributes(final AttributeSet attributes) {
        // An element is held weakly: a strong reference from the value would keep its WeakHashMap
        // key alive forever.
        if (attributes instanceof Element) {
            this.attributes = null;
            this.element = new WeakReference<AttributeSet>(attributes);
        } else {
            this.attributes = attributes;
            this.element = null;
        }
    }

    /**
     * An element gives its own attribute set, so parent attributes are not looked up; any other
     * set is returned as it is.
     */
    public static AttributeSet resolve(final AttributeSet attributes) {
        if (attributes instanceof AbstractDocument.AbstractElement) {
            // copyAttributes takes a copy of the element's own attributes, so a later comparison
            // sees changes made since.
            return ((AbstractDocument.AbstractElement) attributes).copyAttributes();
        }
        return attributes;
    }

    /** The store for an element's attributes; other sets get a store of their own each time. */
    public static ResolvedAttributes of(final AttributeSet attributes) {
        // Non-element sets are not cached, so values put into one such store are not seen through
        // another.
        if (!(attributes instanceof Element)) {
            return new ResolvedAttributes(attributes);
        }
        // Lookup and insert under one lock, so two threads always get the same store for an
        // element.
        synchronized (cache) {
            ResolvedAttributes resolved = cache.get(attributes);
            if (resolved == null) {
                resolved = new ResolvedAttributes(attributes);
                cache.put((Element) attributes, resolved);
            }
            return resolved;
        }
    }

    public synchronized Object get(final Object key) {
        // Each access first checks for changed attributes, so stale values are never returned.
        refresh();
        return values.get(key);
    }

    public synchronized void put(final Object key, final Object value) {
        refresh();
        values.put(key, value);
    }

    private void refresh() {
        final AttributeSet source = element != null ? element.get() : attributes;
        // Once the element is collected, the cached values stay as they are.
        if (source == null) {
            return;
        }
        final AttributeSet current = resolve(source);
        // The first call only takes the snapshot. Equal content counts as unchanged, so values
        // survive an edit that leaves the attributes the same.
        if (snapshot == null || (current != snapshot && !current.isEqual(snapshot))) {
            values.clear();
            snapshot = current;
        }
    }
}
