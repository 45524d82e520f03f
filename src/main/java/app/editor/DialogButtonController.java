/*
 * Wires a JDialog's OK and Cancel buttons to one closing path. OK first asks each registered
 * DialogCloseVeto in order and stops at the first refusal, which leaves the dialog open. Otherwise
 * it runs the OK listeners, marks the dialog accepted and closes it through the same routine as
 * Cancel. Cancel, the Escape key and the window's close box all run the optional close listener,
 * dispose the dialog and request focus for the chosen component, without setting accepted.
 * buildPanel must be called to install the default button, the Escape binding and the window
 * listener.
 */
package app.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.lorvoria.editlive.java2.editor.ButtonPanelStyle;

public class DialogButtonController {

    private final JDialog dialog;
    private final List<DialogCloseVeto> vetoers = new ArrayList<>(2);
    private final List<ActionListener> okListeners = new ArrayList<>(1);
    private final ActionListener cancelListener;
    private final ActionListener okListener;
    private ActionListener closeListener;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Set only by a successful OK and never reset, so after disposal it tells callers whether OK
     * closed the dialog.
     */
    private boolean accepted;
    private Component restoreFocusComponent;

    public DialogButtonController(final JDialog dialog) {
        this.cancelListener = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                runCancel();
            }
        };
        this.okListener = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                runOk();
            }
        };
        this.dialog = dialog;
        DialogUtils.applyDefaults(dialog);
        ComponentUtils.styleDialog(dialog);
    }

    public final void addOkListener(final ActionListener okListener) {
        this.okListeners.add(okListener);
    }

    /**
     * Creates new buttons on each call, replacing any made earlier by getOkButton or
     * getCancelButton, so buttons fetched before this call are not the ones placed in the panel.
     */
    public final JPanel buildPanel() {
        createOkButton();
        createCancelButton();

        DialogUtils.matchButtonSizes(okButton, cancelButton);

        // Captured because inside the anonymous WindowAdapter below, this refers to the adapter.
        final DialogButtonController controller = this;
        okButton.setDefaultCapable(true);
        dialog.getRootPane().setDefaultButton(okButton);

        DialogUtils.bindEscapeKey(dialog, cancelListener);

        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                final ActionListener cancelListener = controller.cancelListener;
                // Closing the window takes the Cancel path, so the close listener and focus
                // restore run and accepted stays unchanged; the null event is never read by that
                // listener.
                cancelListener.actionPerformed(null);
            }
        });

        return DialogUtils.buildButtonPanel(okButton, cancelButton, ButtonPanelStyle.DEFAULT);
    }

    public final JButton getOkButton() {
        if (okButton == null) {
            createOkButton();
        }
        return this.okButton;
    }

    private void createOkButton() {
        final JButton okButton = DialogUtils.createButton("okButton", Messages.getMessage(200), okListener);
        this.okButton = okButton;
    }

    public final JButton getCancelButton() {
        if (cancelButton == null) {
            createCancelButton();
        }
        return this.cancelButton;
    }

    private void createCancelButton() {
        this.cancelButton = DialogUtils.createButton("cancelButton", Messages.getMessage(29), cancelListener);
    }

    public final void addVetoer(final DialogCloseVeto vetoer) {
        this.vetoers.add(vetoer);
    }

    public final boolean isAccepted() {
        return this.accepted;
    }

    public final void setCloseListener(final ActionListener closeListener) {
        this.closeListener = closeListener;
    }

    final void runOk() {
        boolean canClose = true;
        for (DialogCloseVeto vetoer : this.vetoers) {
            if (!vetoer.canClose(dialog)) {
                canClose = false;
                break;
            }
        }
        if (canClose) {
            for (ActionListener okListener : this.okListeners) {
                okListener.actionPerformed(null);
            }
            this.accepted = true;
            // Reuses the cancel routine only to close the dialog; accepted is already true by
            // then.
            runCancel();
        }
    }

    final void runCancel() {
        if (this.closeListener != null) {
            this.closeListener.actionPerformed(null);
        }

        dialog.dispose();

        if (this.restoreFocusComponent != null) {
            this.restoreFocusComponent.requestFocus();
        }
    }

    public final void setRestoreFocusComponent(Component component) {
        this.restoreFocusComponent = component;
    }
}
