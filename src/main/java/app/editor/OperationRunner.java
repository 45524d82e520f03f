package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.operation.Change;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Runs edits that are made of many document changes, and asks before an edit that change tracking
 * cannot follow.
 */
public final class OperationRunner {

    private OperationRunner() {
    }

    /**
     * Runs the effect so that all its changes are recorded as one operation.
     */
    public static void run(final Component component, final OperationManager manager, final DocumentModifier modifier, final SideEffect effect) {
        // Opening the transaction makes every change the effect makes count as one.
        modifier.startElementPropertiesTransaction();
        try {
            // The effect runs on the caller's thread, inside the transaction.
            effect.runEffect();
        } finally {
            // In finally, so an effect that throws cannot leave the transaction open.
            modifier.endElementPropertiesTransaction();
        }
    }

    /**
     * While changes are tracked, asks with the given message whether to go on with an edit that is
     * not tracked; true when there is nothing to ask or the user agrees.
     */
    public static boolean run(final Component component, final OperationManager manager, final int messageId) {
        // No manager, or changes not being tracked, means there is nothing to ask.
        if (manager == null || !manager.isTrackingChanges()) return true;
        // Closing the dialog or answering no both give false.
        return JOptionPane.showConfirmDialog(component, Messages.getMessage(messageId), null, JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION;
    }

    /**
     * A change may take in another operation only when both are by the same author.
     */
    public static boolean canMerge(final Change change, final Operation operation) {
        // A null author matches only another null author.
        final String author = change.getAuthor();
        return author == null ? operation.getAuthor() == null : author.equals(operation.getAuthor());
    }
}
