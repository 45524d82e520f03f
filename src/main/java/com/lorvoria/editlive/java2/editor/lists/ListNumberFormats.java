/*
 * Supplies the ListNumberFormat instances used for list numbering: decimal, upper and lower alpha,
 * upper and lower roman, and a disabled NONE format. The alpha and roman variants each share one
 * base format and differ only in the case that withCase applies to formatted text. Parsing,
 * documents and the enabled flag come from the base unchanged.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Function;
import app.editor.IntegerDocument;
import app.editor.NumeralConverter;
import app.editor.Optional;
import app.editor.Numbers;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public final class ListNumberFormats {
    /**
     * Case mappers applied after formatting; the no-argument toUpperCase and toLowerCase use the
     * default locale.
     */
    private static Function<String,String> UPPERCASE = new Function<String,String>() {
        public final String apply(String s){return s.toUpperCase();}
    };
    private static Function<String,String> LOWERCASE = new Function<String,String>() {
        public final String apply(String s){return s.toLowerCase();}
    };

    /**
     * Wraps a base format so that only formatNumber changes, with its result mapped through fn;
     * parsing receives the text as typed, so the base parser sees either case.
     */
    private static ListNumberFormat withCase(final ListNumberFormat base, final Function<String,String> fn) {
        return new ListNumberFormat() {
            public final Optional<Integer> parseNumber(String s){return base.parseNumber(s);}
            public final Optional<String> formatNumber(Integer i){return base.formatNumber(i).map(fn);}
            public final Document createDocument() {return base.createDocument();}
            public final boolean isEnabled() {return base.isEnabled();}
        };
    }

    /**
     * Base roman format: both directions go through NumeralConverter and wrap the result with
     * Optional.of instead of returning empty, and input goes into a RomanDocument.
     */
    private static ListNumberFormat ROMAN_FORMAT = new ListNumberFormat() {
        public final Optional<Integer> parseNumber(String s) {return Optional.of(Integer.valueOf(NumeralConverter.parseRoman(s)));}
        public final Optional<String> formatNumber(Integer i) {return Optional.of(NumeralConverter.formatRoman(i.intValue()));}
        public final Document createDocument() {return new RomanDocument();}
        public final boolean isEnabled() {return true;}
    };

    private static ListNumberFormat ALPHA_FORMAT = new ListNumberFormat() {
        public final Optional<Integer> parseNumber(String s) {return Optional.of(Integer.valueOf(NumeralConverter.parseAlpha(s)));}
        public final Optional<String> formatNumber(Integer i) {return Optional.of(NumeralConverter.formatAlpha(i.intValue()));}
        public final Document createDocument() {return new AlphaDocument();}
        public final boolean isEnabled() {return true;}
    };
    
    /**
     * These initializers read ROMAN_FORMAT, ALPHA_FORMAT, UPPERCASE and LOWERCASE, which are
     * declared above and so are already set when static initialization reaches this point.
     */
    public static final ListNumberFormat UPPER_ROMAN = withCase(ROMAN_FORMAT, UPPERCASE);
    public static final ListNumberFormat LOWER_ROMAN = withCase(ROMAN_FORMAT, LOWERCASE);
    public static final ListNumberFormat UPPER_ALPHA = withCase(ALPHA_FORMAT, UPPERCASE);
    public static final ListNumberFormat LOWER_ALPHA = withCase(ALPHA_FORMAT, LOWERCASE);

    public static final ListNumberFormat DECIMAL = new ListNumberFormat() {
        // Parsing is delegated to Numbers.intParser and its result is returned unchanged.
        public final Optional<Integer> parseNumber(String s) {return Numbers.intParser(s).current();}
        // Formats with String.valueOf, so 12 becomes "12" and a negative value keeps its minus
        // sign.
        public final Optional<String> formatNumber(Integer i) {return Optional.of(String.valueOf(i));}
        public final Document createDocument() {return new IntegerDocument();}
        public final boolean isEnabled() {return true;}
    };
    
    /**
     * ListEditor falls back to this for styles outside the ordered ones: it parses and formats
     * nothing and reports itself disabled, so the field is emptied and disabled.
     */
    public static final ListNumberFormat NONE = new ListNumberFormat() {
        public final Optional<Integer> parseNumber(String s) {return Optional.<Integer>empty();}
        public final Optional<String> formatNumber(Integer i) {return Optional.<String>empty();}
        public final Document createDocument() {return new PlainDocument();}
        public final boolean isEnabled() {return false;}
    };
}
