package app.editor;

/** Literal replacement and shortening of text. */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Replaces every occurrence of target, taken literally.
     */
    public static String replace(final String text, final String target, final String replacement) {
        // Not a regular expression: characters like '.' or '$' in target match only themselves.
        return text.replace(target, replacement);
    }

    /**
     * Text longer than maxLength is cut to maxLength characters, the last three being "...";
     * null stays null.
     */
    public static String abbreviate(final String text, final int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // maxLength must be at least 3 for cut text. For example, "abcdefgh" with 6 gives
        // "abc...".
        return text.substring(0, maxLength - 3) + "...";
    }
}
