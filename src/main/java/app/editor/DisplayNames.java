package app.editor;

/** How a file name shows in a message: in quotes, nothing for no name. */
public final class DisplayNames {
    private DisplayNames() {
    }

    public static String format(final String name) {
        // Null and "" both give "", never a pair of empty quotes.
        return name == null || name.isEmpty() ? "" : '"' + name + '"';
    }
}
