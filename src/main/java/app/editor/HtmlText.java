package app.editor;

/** Text written into HTML. */
public final class HtmlText {
    private HtmlText() {
    }

    /** Appends the text with &amp;, &lt;, &gt; and the non-breaking space escaped. */
    public static void appendEscaped(final String text, final StringBuffer out) {
        out.append(escape(text));
    }

    /**
     * Quotes are left as they are; attribute values go through escapeAttribute. A null text throws
     * NullPointerException.
     */
    public static String escape(final String text) {
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\u00a0': sb.append("&nbsp;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** As escape, and double quotes too, for attribute values. */
    public static String escapeAttribute(final String value) {
        // Quotes are replaced after escape, so the ampersand of &quot; is not escaped again: a"&b
        // gives a&quot;&amp;b.
        return escape(value).replace("\"", "&quot;");
    }
}
