package app.editor;

import java.util.Locale;

/** The CSS float of a media element: left, right or none. */
public enum MediaFloat {
    LEFT("left"),
    RIGHT("right"),
    NONE("none");

    /** The float of a CSS value, any case and spacing; empty for any other value. */
    public static final Function<String, Optional<MediaFloat>> FLOAT_PARSER = new Function<String, Optional<MediaFloat>>() {
        @Override
        public Optional<MediaFloat> apply(final String text) {
            // Null gives empty, as any unknown value does.
            if (text != null) {
                // " Left " and "LEFT" both give LEFT.
                final String value = text.trim().toLowerCase(Locale.ENGLISH);
                for (final MediaFloat style : values()) {
                    if (style.value.equals(value)) {
                        return Optional.of(style);
                    }
                }
            }
            return Optional.empty();
        }
    };

    private final String value;

    MediaFloat(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
