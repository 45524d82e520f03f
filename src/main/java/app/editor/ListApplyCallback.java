/*
 * Receives the ListType resolved by ListTypeCallback and applies it to the editor's text pane
 * inside runUndoable, passing false where the fixed ul and ol commands pass true.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListHelper;
import com.lorvoria.editlive.java2.editor.lists.ListType;

final class ListApplyCallback extends Consumer {

    private ListTypeCallback parent;

    ListApplyCallback(ListTypeCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void consume(Object value) {
        final var listType = (ListType) value;
        parent.editor.runUndoable(new SideEffect() {
            @Override
            public void runEffect() {
                ListHelper.applyListType(
                    parent.editor.getTextPane(), 
                    listType, 
                    false
                );
            }
        });
    }
}
