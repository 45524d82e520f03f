/*
 * Receives the dialog's ListProperties and runs a ListPropertiesApply for it through runUndoable.
 * The pane field is package-visible because ListPropertiesApply reads its document modifier.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.java2.editor.lists.ListProperties;

final class ListPropertiesCallback extends Consumer {

    private EditorPaneHandle editor;
    final EditorPane pane;

    ListPropertiesCallback(EditorPaneHandle editor, EditorPane pane) {
        this.editor = editor;
        this.pane = pane;
    }

    @Override
    public final void consume(Object value) {
        // The value is expected to be the ListProperties produced by ListDialog.
        final var listData = (ListProperties) value;
        editor.runUndoable(
            new ListPropertiesApply(this, listData)
        );
    }
}
