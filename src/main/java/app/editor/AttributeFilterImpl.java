package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/** A changeable copy of a set with StyleConstants keys turned into their CSS equivalents. */
public final class AttributeFilterImpl implements AttributeFilter3, AttributeResolver {
    /**
     * One flattener serves every call, so each result is built by the same resolver.
     */
    private final AttributeResolver flattener = AttributeFlattener.create();

    @Override
    public MutableAttributeSet filter(final AttributeSet attributes) {
        // Filtering is the same as resolving here; both give the flattened mutable copy.
        return resolve(attributes);
    }

    @Override
    public MutableAttributeSet resolve(final AttributeSet attributes) {
        // AttributeFlattener builds its result with AttributeSetFactory.createLike, which is mutable.
        return (MutableAttributeSet) flattener.resolve(attributes);
    }
}
