package app.editor;

/** Tests on strings that may be null. */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(final String text) {
        // The null test comes first, so isEmpty is never called on null.
        return text == null || text.isEmpty();
    }
}
