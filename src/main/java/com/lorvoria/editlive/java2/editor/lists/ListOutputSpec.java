package com.lorvoria.editlive.java2.editor.lists;

/** What the list dialog gives on OK: the class name (null for none), the two numbers and the chosen list style. */
public final class ListOutputSpec {
    public final String name;
    public final Maybe<Integer> start;
    public final Maybe<Integer> end;
    public final ListStyle style;

    private ListOutputSpec(final String name, final Maybe<Integer> start, final Maybe<Integer> end, final ListStyle style) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.style = style;
    }

    /**
     * All four are kept as given. A null style becomes "no style" in ListProperties.
     */
    public static ListOutputSpec of(final String name, final Maybe<Integer> start, final Maybe<Integer> end, final ListStyle style) {
        return new ListOutputSpec(name, start, end, style);
    }
}
