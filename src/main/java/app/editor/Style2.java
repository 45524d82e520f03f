package app.editor;

import java.util.Locale;

/** The CSS float of a media element: left, right or none. */
public enum Style2 {
    LEFT("left"),
    RIGHT("right"),
    NONE("none");

    /** The float of a CSS value, any case and spacing; empty for any other value. */
    public static final Function<String, Optional<Style2>> FLOAT_PARSER = new Function<String, Optional<Style2>>() {
        @Override
        public Optional<Style2> apply(final String text) {
            if (text != null) {
                final String value = text.trim().toLowerCase(Locale.ENGLISH);
                for (final Style2 style : values()) {
                    if (style.value.equals(value)) {
                        return Optional.of(style);
                    }
                }
            }
            return Optional.empty();
        }
    };

    private final String value;

    Style2(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
