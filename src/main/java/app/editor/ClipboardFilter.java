package app.editor;

/** Turns the HTML copied out of the editor into what goes on the clipboard. */
public abstract class ClipboardFilter {

    public abstract String convert(String html);

    /**
     * The style rules of a style element: the text between its tags, without the comment marks
     * that hide it from old browsers.
     */
    public static String extractStyleTags(final String styleElement) {
        final int open = styleElement.indexOf('>');
        // Finds the last closing tag, in any case; with none, or one before the first '>', the
        // text runs to the end. "<style><!-- p{} --></style>" gives "p{}".
        final int close = styleElement.toLowerCase().lastIndexOf("</style");
        final String rules = styleElement.substring(open + 1, close < open ? styleElement.length() : close).trim();
        return rules.replace("<!--", "").replace("-->", "").trim();
    }
}
