package app.editor;

/** Small edits of HTML being built. */
public final class HtmlUtils {
    private HtmlUtils() {
    }

    /** Drops the whitespace at the end of the buffer. */
    public static void removeTrailingSpace(final StringBuilder html) {
        int length = html.length();
        // Character.isWhitespace excludes the non-breaking space, so a trailing U+00A0 stays. An
        // empty buffer stays empty.
        while (length > 0 && Character.isWhitespace(html.charAt(length - 1))) {
            length--;
        }
        html.setLength(length);
    }
}
