package com.lorvoria.editlive.java2.editor.lists;

/** One marker style of a list style: its CSS list-style-type value, taken from a ListMarkerStyle. */
public final class ListStyleValue {
    public final ListMarkerStyle style;
    public final String value;

    private ListStyleValue(final ListMarkerStyle style) {
        this.style = style;
        // The CSS name, e.g. "lower-roman", not the TYPE marker "i".
        this.value = style.typeName;
    }

    public static ListStyleValue of(final ListMarkerStyle style) {
        return new ListStyleValue(style);
    }
}
