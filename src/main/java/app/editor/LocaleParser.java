package app.editor;

import java.util.Locale;

/** Reads locale names such as "en_GB" and compares locales with them. */
public final class LocaleParser {

    private LocaleParser() {
    }

    /**
     * Splits language, country and variant at underscores; case is normalised by Locale, so
     * "pt_pt" gives pt_PT.
     */
    public static Locale parse(final String name) {
        // At most three parts, so "de_DE_x_y" keeps "x_y" as the variant. A name without '_' gives
        // a language only.
        final String[] parts = name.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    public static boolean matchesLocale(final Locale locale, final String name) {
        return locale.equals(parse(name));
    }

    /**
     * British English: en_GB, or en_BR, the editor's own name for it.
     */
    public static boolean isBritish(final Locale locale) {
        // Lower-case names are enough, since Locale normalises the country's case on both sides.
        return matchesLocale(locale, "en_gb") || matchesLocale(locale, "en_br");
    }
}
