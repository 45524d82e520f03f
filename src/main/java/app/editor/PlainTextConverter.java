package app.editor;

import com.lorvoria.editlive.common.EditorContext;

/**
 * Handles plaintext import
 */
public final class PlainTextConverter {

    private final EditorContext context;
    private final PasteFilterChain htmlSanitizer;

    /**
     * Creates a new instance of PlainTextConverter
     *
     * @param context the EditorContext for this controller
     */
    public PlainTextConverter(final EditorContext context) {
        this.context = context;
        htmlSanitizer = new PasteFilterChain(context);
    }

    /**
     * Converts plain text to HTML, escaping reserved characters, and filters the result.
     *
     * @param text the plaintext to be converted
     * @return html that will display the plain text in a pane that can edit HTML
     */
    public String convertPlainText(final String text) {
        // Initial capacity is only an estimate; escaping can grow the text.
        final StringBuilder output = new StringBuilder(text.length());

        boolean lastCharWasNewline = false;
        boolean lastCharWasReturn = false;
        boolean optNewlines = false;
        // Read once per call. When "true", each "\n" becomes "<br />" at once and "\r" is ignored.
        final boolean lineBreak = "true".equalsIgnoreCase(context.getConfig().getSetting(
            "textImport.linebreakCreatesBR"));

        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);

            switch (c) {
                // Otherwise line ends are held back until the next other character, so trailing
                // line ends produce nothing. "\r\n" counts as one line end. Two in a row mark a
                // paragraph break: "a\r\n\r\nb" sets optNewlines before "b".
                case '\r': // carriage return
                    if (!lineBreak) {
                        if (lastCharWasReturn) {
                            optNewlines = true;
                            lastCharWasNewline = true;
                        } else {
                            lastCharWasReturn = true;
                        }
                    }
                    break;
                case '\n': // newline
                    if (lineBreak) {
                        output.append("<br />");
                    } else {
                        if (lastCharWasNewline) {
                            optNewlines = true;
                        }
                        lastCharWasNewline = true;
                        lastCharWasReturn = false;
                    }
                    break;
                default:
                    if (!lineBreak && (lastCharWasNewline || lastCharWasReturn)) {   // Write out deferred newline/return opt.
                        // A paragraph break gives "<p>" unless htmlFilter.encloseText is "false";
                        // a single line end gives "<br>". For example, "a\n\nb" gives "a<p>b" and
                        // "a\nb" gives "a<br>b".
                        output.append(
                            !"false".equalsIgnoreCase(context.getConfig().getSetting(
                                "htmlFilter.encloseText")) && optNewlines ? "<p>" : "<br>");
                        lastCharWasReturn = false;
                        lastCharWasNewline = false;
                        optNewlines = false;
                    }
                    // Escaping of XML-reserved characters occurs here.
                    switch (c) {
                        // Escapes only &, <, > and double quotes; apostrophes are written as they
                        // are.
                        case '<':
                            output.append("&lt;");
                            break;
                        case '>':
                            output.append("&gt;");
                            break;
                        case '&':
                            output.append("&amp;");
                            break;
                        case '"':
                            output.append("&quot;");
                            break;
                        default:
                            output.append(c); // Write out current char unescaped
                    }
                    break;
            }
        }
        // The built HTML passes through the paste filter chain before it is returned.
        return htmlSanitizer.filter(output.toString());
    }
}
