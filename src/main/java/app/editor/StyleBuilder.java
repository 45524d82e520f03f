package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/** Reaches the nested style set that a tag entry holds. */
public final class StyleBuilder {
    /** The set stored under tag, added empty first when missing. */
    public static MutableAttributeSet spanOf(final MutableAttributeSet attributes, final HTML.Tag tag) {
        // After this the tag has an entry, so the lookup below does not return null.
        AttributeDefaults.ensureDefined(attributes, tag);
        return (MutableAttributeSet) attributes.getAttribute(tag);
    }
}
