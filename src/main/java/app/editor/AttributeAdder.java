package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/** Adds the entries a set holds itself to another set. */
public final class AttributeAdder {
    private AttributeAdder() {
    }

    public static void add(final MutableAttributeSet target, final AttributeSet source) {
        // Parent sets are not followed. If a key occurs twice, the later entry's value is the one
        // left.
        for (final SimpleAttributeEntry entry : AttributeEntries.resolveEntries(source)) {
            // A key already in the target takes the source's value.
            target.addAttribute(entry.getKey(), entry.getValue());
        }
    }
}
