package app.editor;

import javax.swing.JDialog;

/**
 * Vetoers run in insertion order; the first false stops the rest.
 */
public interface DialogCloseVeto {
    /**
     * Called when the dialog is attempting to close via the OK button.
     * If any DialogCloseVeto.canClose() invocation returns false, the dialog is not closed.
     */
    boolean canClose(final JDialog dialog);
}
