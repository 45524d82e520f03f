/*
 * Two filter modes, each tied to a lower-case text value. fromValue parses that text through
 * Enums.parse and falls back to BLACKLIST when parsing gives an empty result.
 */
package app.editor;

public enum FilterMode implements StringValued {
    BLACKLIST("blacklist"),
    WHITELIST("whitelist");

    private static final FilterMode defaultMode = BLACKLIST;

    @Override
    public final String getValue() {
        return value;
    }

    /**
     * Returns the argument that belongs to this mode.
     */
    public final <T> T select(T whenBlacklist, T whenWhitelist) {
        switch (this) {
            case BLACKLIST:
                return whenBlacklist;
            case WHITELIST:
                return whenWhitelist;
            default:
                // Cannot be reached with the two current constants; a new constant without its own
                // case would land here.
                throw new Error();
        }
    }

    private final String value;

    FilterMode(final String value) {
        this.value = value;
    }

    public static FilterMode fromValue(final String value) {
        return (FilterMode) Enums.parse(FilterMode.class, value).orElse(defaultMode);
    }
}
