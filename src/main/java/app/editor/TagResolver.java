package app.editor;

import javax.swing.text.html.HTML;

/**
 * Turns tag names read from change descriptions into the names elements carry.
 */
public final class TagResolver {

    private TagResolver() {
    }

    public static HTML.Tag tagFor(final String name) {
        // With allowUnknown the result is always an HTML.Tag, so the cast holds.
        return (HTML.Tag) toElementName(name, false, true);
    }

    /**
     * A known tag gives its HTML.Tag, compared in lower case unless keepCase; another name gives an
     * unknown tag when allowUnknown, and the name itself otherwise.
     */
    public static Object toElementName(final String name, final boolean keepCase, final boolean allowUnknown) {
        // The name is always trimmed, and a null name throws NullPointerException.
        final String key = keepCase ? name.trim() : name.trim().toLowerCase();
        final HTML.Tag tag = HTML.getTag(key);
        if (tag != null) return tag;
        // An unknown name gives a new UnknownTag on each call.
        return allowUnknown ? new HTML.UnknownTag(key) : key;
    }
}
