package app.editor;

/**
 * Represents a word or phrase in the thesaurus. The text holds the base word and may also contain a
 * bracketed qualifier.
 */
public final class Synonym {
    private final boolean exact;
    private final String text;

    public Synonym(final String text, final boolean isExact) {
        this.exact = isExact;
        this.text = text;
    }

    /**
     * @return Whether this Synonym was created as exact.
     */
    public final boolean isExact() {
        return exact;
    }

    public final boolean isNull() {
        if (this.text == null) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public final String toString() {
        return text;
    }

    /**
     * @return The synonym text minus any bracketed qualifiers. e.g. the text 'hold back (from; of)'
     *         would generate a base word 'hold back'.
     */
    public final String getBaseWord() {
        // The check is > 0, not >= 0, so text that begins with '(' is returned whole. This throws
        // if the text is null.
        if (text.indexOf('(') > 0) {
            return text.substring(0, text.indexOf('(')).trim();
        }
        else {
            return text;
        }
    }

    /**
     * @return The qualifiers from a bracketed section of the word. e.g. the text 'hold back (from;
     *         of)' would generate the qualifier 'from; of'.
     */
    public final String getQualifier() {
        // Throws if a '(' appears after index 0 with no ')' following it. For example, 'a (b'
        // fails in substring.
        if (text.indexOf('(') > 0) {
            return text.substring(text.indexOf('(') + 1, text.indexOf(')')).trim();
        }
        else {
            return "";
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Synonym entry = (Synonym) o;

        if (exact != entry.exact) {
            return false;
        }
        if (text == null ? entry.text != null : !text.equals(entry.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = exact ? 1 : 0;
        
        result = 31 * result + (text == null ? 0 : text.hashCode());
        
        return result;
    }
}
