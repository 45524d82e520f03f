package app.editor;

/** Parsers over attribute lookups. */
public final class AttributeParsers {
    private AttributeParsers() {
    }

    /**
     * Reads the named attribute as a whole number: absent gives an empty parser, text that is no
     * number a failed one.
     */
    public static Function<String, Parser<Integer>> wrap(final Function<Object, Optional<String>> attributes) {
        return new Function<String, Parser<Integer>>() {
            @Override
            public Parser<Integer> apply(final String key) {
                // Surrounding spaces are trimmed first, so " 12 " reads as 12.
                final Optional<String> value = attributes.apply(key);
                // Absence gives an empty parser rather than a failure, so callers can tell "not
                // set" from "not a number".
                return value.isPresent() ? Numbers.intParser(value.get().trim()) : Parser.<Integer>empty();
            }
        };
    }
}
