package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

/** Checks on where an attribute value lives. */
public final class AttributeCheck {
    private AttributeCheck() {
    }

    /** True when the value of key is (also) held by the set's SPAN style. */
    public static boolean needsSpan(final AttributeSet attributes, final Object key) {
        final Object span = attributes.getAttribute(HTML.Tag.SPAN);
        // False when there is no SPAN entry or it is not a set. isDefined looks only at the span
        // set's own entries, not at sets it resolves through.
        return span instanceof AttributeSet && ((AttributeSet) span).isDefined(key);
    }
}
