package app.editor;

/** Escapes text for use inside a quoted markup attribute value. */
public final class Escaper {

    private Escaper() {
    }

    /**
     * Replaces &amp;, &lt;, &gt;, the double and the single quote with character references.
     */
    public static String escape(final String text) {
        // Sized for text that needs no escapes. Each escape adds three to five characters, so
        // "a<b" becomes "a&lt;b". Null text throws here.
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
