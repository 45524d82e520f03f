package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/** Deletes an editor's selection with its delete command, which knows cell selections. */
public final class SelectionDeleter implements Runnable {

    private final Action deleteAction;
    private final EditorPane pane;

    public SelectionDeleter(final Action deleteAction, final EditorPane pane) {
        this.deleteAction = deleteAction;
        this.pane = pane;
    }

    @Override
    public void run() {
        deleteAction.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "delete"));
    }
}
