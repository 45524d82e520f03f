package app.editor;

/** Finds tags by name in markup text. */
public final class Names {

    private Names() {
    }

    /**
     * Whether the markup holds a start tag "&lt;name", ignoring case.
     */
    public static boolean matches(final String tagName, final String markup) {
        // Any text containing "<name" counts, so "p" also matches "<pre".
        return markup.toLowerCase().contains("<" + tagName.toLowerCase());
    }
}
