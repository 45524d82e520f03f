package app.editor;

import javax.swing.text.html.HTML;

/** A class style a class combo offers: its tag (empty for any), class, label and whether the config lists it. */
public final class TagAction {
    public final String tagName;
    public final String className;
    public final String label;
    public final boolean configured;

    private TagAction(final String tagName, final String className, final String label, final boolean configured) {
        this.tagName = tagName;
        this.className = className;
        this.label = label;
        this.configured = configured;
    }

    /** The class style of a selector such as "td.note" or ".note"; null for one without a class. */
    static TagAction parse(final String selector, final String label, final boolean configured) {
        final int dot = selector == null ? -1 : selector.indexOf('.');
        // With no dot or a trailing dot, as in "td" or "td.", there is no class and the result is
        // null.
        if (dot < 0 || dot == selector.length() - 1) {
            return null;
        }
        final String className = selector.substring(dot + 1);
        // The tag part is trimmed and lower-cased, while the class keeps its case; ".note" gives
        // an empty tag, which matches any tag. An empty label falls back to the class name.
        return new TagAction(selector.substring(0, dot).trim().toLowerCase(), className,
            label == null || label.isEmpty() ? className : label, configured);
    }

    public boolean appliesTo(final HTML.Tag tag) {
        return tagName.isEmpty() || tagName.equals(tag.toString());
    }

    /** The style's key on the tag, e.g. "td.note". */
    public String keyFor(final HTML.Tag tag) {
        return TagComboFactory.tagKey(tag, className);
    }

    boolean sameStyle(final TagAction other) {
        // Label and configured are ignored, so the same selector from config and document counts
        // as one style.
        return tagName.equals(other.tagName) && className.equals(other.className);
    }
}
