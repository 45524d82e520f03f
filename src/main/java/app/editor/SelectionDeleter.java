package app.editor;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.text.Element;

/** Deletes an editor's selection as the Delete key does: selected cells lose their content, the rest goes by the delete command. */
public final class SelectionDeleter implements Runnable {

    /** Declines every cell selection, so that TableKeyHandler clears the cells and keeps them. */
    static final TableKeyHandler.CellSelectionHandler CLEAR_CELLS = new TableKeyHandler.CellSelectionHandler() {
        @Override
        public boolean handleCellSelection(final Collection<Element> cells) {
            // Declining every cell selection makes TableKeyHandler clear the cells.
            return false;
        }

        @Override
        public void onKeyConsumed() {
        }
    };

    private final Action deleteAction;
    private final EditorPane pane;

    public SelectionDeleter(final Action deleteAction, final EditorPane pane) {
        this.deleteAction = deleteAction;
        this.pane = pane;
    }

    @Override
    public void run() {
        // True means the selected cells were cleared; otherwise the delete command runs on the
        // pane.
        if (!new TableKeyHandler(CLEAR_CELLS, pane).removeSelectedCells()) {
            deleteAction.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "delete"));
        }
    }
}
