package app.editor;

/** Repeats a string. */
public final class StringRepeater {

    private StringRepeater() {
    }

    /**
     * The text count times over; empty when count is zero or less.
     */
    public static String repeat(final String text, final int count) {
        final StringBuilder out = new StringBuilder();
        // A count of zero or less skips the loop, giving the empty string.
        for (int i = 0; i < count; i++) {
            out.append(text);
        }
        return out.toString();
    }
}
