package app.editor;

/** Reads version numbers such as "1.0" and other decimal values. */
public final class VersionParser {

    private VersionParser() {
    }

    /**
     * Fails with a message when the text is absent or not a number.
     */
    public static Parser<Float> parse(final String text) {
        if (text == null) {
            return Parser.fail("No version given");
        }
        try {
            // Float.valueOf also takes surrounding blanks, "NaN" and "1f"; "1.10" reads as 1.1, so
            // minor numbers 1 and 10 are not told apart.
            return Parser.of(Float.valueOf(text));
        } catch (NumberFormatException e) {
            return Parser.fail("Not a version number: " + text);
        }
    }

    /**
     * @throws NumberFormatException when the text is not a number
     */
    public static float parseFloat(final String text) {
        // A null text throws NullPointerException, unlike parse.
        return Float.parseFloat(text);
    }
}
