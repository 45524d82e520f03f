package app.editor;

/** Reads whole numbers from setting and field text. */
public final class Numbers {

    /**
     * Holds only static methods, so it is never created.
     */
    private Numbers() {
    }

    /**
     * Fails with a message when the text is absent or not a whole number.
     */
    public static Parser<Integer> intParser(final String text) {
        if (text == null) {
            return Parser.fail("No number given");
        }
        try {
            // Integer.valueOf trims nothing, so " 12" fails here; values beyond int range fail
            // too.
            return Parser.of(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            return Parser.fail("Not a whole number: " + text);
        }
    }

    /**
     * Absent text gives an empty result with no message; other text is read as by intParser.
     */
    public static Parser<Integer> optionalIntParser(final String text) {
        return text == null ? Parser.<Integer>empty() : intParser(text);
    }

    /**
     * Gives the fallback for null, non-numeric and out-of-range text alike.
     */
    public static int intOr(final String text, final int fallback) {
        return intParser(text).orElse(fallback);
    }
}
