/*
 * Immutable bundle of the choices for a list change: whether it is ordered, the style, optional
 * start and end numbers, a style name and a tag combo factory. Instances are made only through
 * create, which passes each argument straight to the private constructor.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Optional;
import app.editor.TagComboFactory;

final public class ListRequest {

    public final ListStyle action;
    public final Optional<Integer> start;
    public final Optional<Integer> end;
    public final boolean ordered;
    public final TagComboFactory listType;
    public final String styleName;

    private ListRequest(boolean ordered, TagComboFactory listType, ListStyle action, Optional<Integer> start, Optional<Integer> end, String styleName) {
        this.ordered = ordered;
        this.listType = listType;
        this.action = action;
        this.start = start;
        this.end = end;
        this.styleName = styleName;
    }

    public static ListRequest create(boolean ordered, TagComboFactory listType, ListStyle action, Optional<Integer> start, Optional<Integer> end, String styleName) {
        return new ListRequest(ordered, listType, action, start, end, styleName);
    }

}
