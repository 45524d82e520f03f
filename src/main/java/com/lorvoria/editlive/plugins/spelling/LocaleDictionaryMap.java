/*
 * Holds the fixed table that maps editor locales to the short dictionary codes that
 * DefaultSpellerLoader hands to LocaleLookup to find an archive. Each locale string is parsed into
 * a Locale once, when the class loads.
 */
package com.lorvoria.editlive.plugins.spelling;

import app.editor.HtmlAttribute;
import app.editor.LocaleParser;
import app.editor.Maps;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class LocaleDictionaryMap {
    /**
     * "pt_pt" and "pt" map to different codes. Three English regions ("en_GB", "en_BR", "en_AU")
     * share the "en_br" code.
     */
    public static final Map<Locale, String> LOCALE_DICTIONARIES = Maps.toMap(Arrays.asList(
            localeEntry("sv", "sw"),
            localeEntry("es", "sp"),
            localeEntry("pt_pt", "po"),
            localeEntry("pt", "pb"),
            localeEntry("nb", "no"),
            localeEntry("it", "it"),
            localeEntry("de", "ge"),
            localeEntry("fr", "fr"),
            localeEntry("fi", "fi"),
            localeEntry("nl", "du"),
            localeEntry("da", "da"),
            localeEntry("en_GB", "en_br"),
            localeEntry("en_BR", "en_br"),
            localeEntry("en_AU", "en_br")
    ));

    /**
     * Parses the language string with LocaleParser and pairs the resulting Locale with its
     * dictionary code so that Maps.toMap can build the table.
     */
    private static HtmlAttribute<Locale, String> localeEntry(String language, String dictionary) {
        return HtmlAttribute.of(LocaleParser.parse(language), dictionary);
    }
}
