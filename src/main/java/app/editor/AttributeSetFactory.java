package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Factory for creating generally useful MutableAttributeSet instances.
 */
public final class AttributeSetFactory {
    /**
     * Creates a set holding one attribute.
     */
    public static MutableAttributeSet createSingle(Object name, Object value) {
	MapAttributeSet set = new MapAttributeSet();
	set.addAttribute(name, value);
	return set;
    }

    /**
     * Creates a named attribute set.
     */
    public static MutableAttributeSet createNamed(String name) {
	return new NamedAttributeSet(name);
    }

    /**
     * Creates a basic attribute set.
     */
    public static MutableAttributeSet createEmpty() {
	AttributeStorage attributeMap = new AttributeStorage();
	return new ResolvingAttributeSet(attributeMap);
    }

    /**
     * Creates a set of the same kind as the given one, populated with all its
     * attributes.
     */
    public static MutableAttributeSet copyOf(AttributeSet set) {
	MutableAttributeSet copy = createLike(set);
	copy.addAttributes(set);
	return copy;
    }

    /**
     * Creates a blank MutableAttributeSet of the same type of the given
     * AttributeSet.
     */
    public static MutableAttributeSet createLike(AttributeSet attributes) {
	// The kind of set is chosen from the resolved class. Subclasses match the first check they
	// pass, and any unlisted type falls back to a MapAttributeSet.
	AttributeSet resolved = ResolvedAttributes.resolve(attributes);
	Class<? extends AttributeSet> clz = resolved.getClass();
	if (ResolvingAttributeSet.class.isAssignableFrom(clz)) {
	    return createEmpty();
	} else if (PlainAttributeSet.class.isAssignableFrom(clz)) {
	    return new PlainAttributeSet();
	} else if (NamedAttributeSet.class.isAssignableFrom(clz)) {
	    // A NamedAttributeSet returns its name from toString, so the copy keeps the same name.
	    return createNamed(resolved.toString());
	} else {
	    return new MapAttributeSet();
	}
    }

    /**
     * Creates an attribute set with one entry.
     */
    public static AttributeSet createSingleton(Object name, Object value) {
	MapAttributeSet set = new MapAttributeSet();
	set.addAttribute(name, value);
	return set;
    }
}
