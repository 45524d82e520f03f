package com.lorvoria.editlive.java2.editor.lists;

/** One marker style of a list style: its CSS list-style-type value, taken from a ListStyle2. */
public final class ListStyleValue {
    public final ListStyle2 style;
    public final String value;

    private ListStyleValue(final ListStyle2 style) {
        this.style = style;
        this.value = style.typeName;
    }

    public static ListStyleValue of(final ListStyle2 style) {
        return new ListStyleValue(style);
    }
}
