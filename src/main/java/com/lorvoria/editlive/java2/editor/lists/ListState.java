/*
 * Immutable snapshot of a list's optional style, its start and end values and the editor, built
 * only through create.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Editor;
import app.editor.Optional;

final public class ListState {

    public final Optional<ListStyle> action;
    public final Maybe<Integer> startValue;
    public final Maybe<Integer> endValue;
    public final Editor editor;
    /** The kind of list of the style, ul when there is none. */
    public final ListTag type;

    private ListState(Optional<ListStyle> action, Maybe<Integer> startValue, Maybe<Integer> endValue, Editor editor) {
        this.editor = editor;
        this.action = action;
        this.startValue = startValue;
        this.endValue = endValue;
        // An absent style yields ul, so a state with no style reads as unordered.
        this.type = action.isPresent() ? action.get().listTag : ListTag.ul;
    }

    static public ListState create(Optional<ListStyle> action, Maybe<Integer> startValue, Maybe<Integer> endValue, Editor ed) {
        return new ListState(action, startValue, endValue, ed);
    }

}
