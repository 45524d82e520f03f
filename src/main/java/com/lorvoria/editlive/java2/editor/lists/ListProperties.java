package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Optional;

/** The list properties to apply: the list's style (none when none was chosen), start number and class, and the item's value. */
public final class ListProperties {
    public final Optional<ListStyle> listType;
    public final Optional<Integer> start;
    public final Maybe<Integer> value;
    /** The class of the list, null for none. */
    public final String className;

    private ListProperties(final Optional<ListStyle> listType, final Optional<Integer> start, final Maybe<Integer> value,
                           final String className) {
        this.listType = listType;
        this.start = start;
        this.value = value;
        this.className = className;
    }

    /** The list dialog's answer: its end number is the item's value. */
    public static ListProperties of(final ListOutputSpec spec) {
        // A null style becomes empty. Start turns from Maybe into Optional, and the end stays a
        // Maybe as the item's value.
        return new ListProperties(Optional.ofNullable(spec.style), spec.start.toOptional(), spec.end, spec.name);
    }
}
