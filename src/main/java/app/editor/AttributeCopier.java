package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/** Copies attribute entries into a set; AttributeAdder does the work. */
public final class AttributeCopier {
    private AttributeCopier() {
    }

    /**
     * Gives the same result as AttributeAdder.add.
     */
    public static void addAll(final MutableAttributeSet target, final AttributeSet source) {
        AttributeAdder.add(target, source);
    }
}
