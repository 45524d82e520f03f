/*
 * Name/value pair that formats itself as one header-style line "name: value" ending in CRLF, with
 * null parts printed as empty, and can split its value into parts.
 */
package app.editor;

public final class NamedValue extends NameValuePair {
    /**
     * Maps an entry to its value passed through NonEmptyString.of.
     */
    public static final Function<NamedValue, Optional<NonEmptyString>> VALUE_FUNCTION = new Function<NamedValue, Optional<NonEmptyString>>() {
        @Override
        public final Optional<NonEmptyString> apply(final NamedValue value) {
            return NonEmptyString.of(value.getValue());
        }
    };

    public NamedValue() {
        this(null, null);
    }

    public NamedValue(String name, String value) {
        super(name, value);
    }

    public final String format() {
        final String nameToUse = null == getName() ? "" : getName();
        final String valueToUse = null == getValue() ? "" : getValue();
        // E.g. name "Depth" with a null value gives "Depth: \r\n".
        return nameToUse + ": " + valueToUse + "\r\n";
    }

    @Override
    public final String toString() {
        return format();
    }

    public final ValuePart[] parseParts() throws DavException {
        return ValuePart.parse(getValue());
    }
}
