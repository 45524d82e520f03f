package app.editor;

/** Edits StringBuilders in place. */
public final class StringBuilders {

    private StringBuilders() {
    }

    /**
     * Removes leading and trailing characters up to the space, as String.trim does.
     */
    public static void trim(final StringBuilder text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) <= ' ') {
            end--;
        }
        // The end is cut first, so the start scan stops at the new end; an all-blank builder ends
        // up empty.
        text.setLength(end);
        int start = 0;
        while (start < end && text.charAt(start) <= ' ') {
            start++;
        }
        text.delete(0, start);
    }
}
