package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeMerger {
    private static AttributeResolver resolver = AttributeFlattener.create();

    /**
     * Resolves the incoming attributes first, then merges them. A ResolvingAttributeSet is changed
     * in place and returned, so callers must use the return value rather than assume the old set
     * was or was not modified.
     */
    public static AttributeSet addAttributes(AttributeSet oldSet, AttributeSet newAttributes) {
	AttributeSet setCopy = resolver.resolve(newAttributes);
	if (oldSet instanceof ResolvingAttributeSet) {
	    MutableAttributeSet attributes = (MutableAttributeSet) oldSet;
	    attributes.addAttributes(setCopy);
	    return attributes;
	}

	// Any other set is left untouched; the change goes to a copy.
	MutableAttributeSet immutableResolved =
		AttributeSetFactory.copyOf(oldSet);
	immutableResolved.addAttributes(setCopy);
	return immutableResolved;
    }

    /**
     * Mirrors addAttributes: a ResolvingAttributeSet loses the keys in place, and any other kind
     * of set yields a changed copy.
     */
    public static AttributeSet removeAttributes(AttributeSet oldSet, AttributeSet dead) {
	AttributeSet setCopy = resolver.resolve(dead);
	if (oldSet instanceof ResolvingAttributeSet) {
	    MutableAttributeSet attributes = (MutableAttributeSet) oldSet;
	    attributes.removeAttributes(setCopy);
	    return attributes;
	}

	// Any other set is left untouched; the change goes to a copy.
	MutableAttributeSet immutableResolved =
		AttributeSetFactory.copyOf(oldSet);
	immutableResolved.removeAttributes(setCopy);
	return immutableResolved;
    }
}
