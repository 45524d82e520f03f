package com.lorvoria.editlive.java2.editor.lists;

/** The two numbers of the list dialog's number row: the start of the list and the value of the item (none when left empty). */
public final class ListBounds {
    public final Maybe<Integer> start;
    public final Maybe<Integer> end;

    private ListBounds(final Maybe<Integer> start, final Maybe<Integer> end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Start and end are kept as given; no order between them is checked.
     */
    public static ListBounds of(final Maybe<Integer> start, final Maybe<Integer> end) {
        return new ListBounds(start, end);
    }
}
