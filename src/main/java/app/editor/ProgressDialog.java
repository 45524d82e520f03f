/*
 * An undecorated modal dialog that shows a spinner and a message while a side effect runs as a
 * background task. executeThenClose submits the work and then shows the dialog. The show blocks
 * the caller until the work finishes and the event thread hides and disposes the dialog. Direct
 * setVisible calls are rejected, so the dialog is shown only through this path.
 */
package app.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

final class ProgressDialog extends JDialog {
    private static final Border BORDER = BorderFactory.createBevelBorder(
            BevelBorder.RAISED, Color.white, Color.white,
            new Color(103, 101, 98), new Color(148, 145, 140));

    private final JLabel messageLabel = ComponentFactory.createLabel();
    private JPanel contentPanel;

    public ProgressDialog(Component parentComponent, String message) {
        super(JOptionPane.getFrameForComponent(parentComponent));
        messageLabel.setText(message);
        contentPanel = new JPanel();
        contentPanel.setBorder(new CompoundBorder(BORDER, new EmptyBorder(20, 20, 20, 20)));
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.LINE_AXIS));
        contentPanel.add(ProgressSpinner.create());
        contentPanel.add(Box.createHorizontalStrut(15));
        contentPanel.add(messageLabel);
        contentPanel.add(Box.createHorizontalStrut(50));
        getContentPane().add(contentPanel);
        setUndecorated(true);
        setModal(true);
        pack();
        // The width comes from the content's preferred size, while the height is fixed at 100
        // pixels and replaces the height that pack() chose.
        setSize(contentPanel.getPreferredSize().width, 100);
        ComponentFactory.centerOnScreen(this);
    }

    public final void setMessage(String message) {
        messageLabel.setText(message);
    }

    @Override
    public void setVisible(boolean visible) {
        // Internal showing and hiding go through super.setVisible, which bypasses this guard.
        throw new UnsupportedOperationException("Do not call this directly, use execute() instead");
    }

    public final void executeThenClose(SideEffect sideEffect) {
        TaskScheduler.submit(
                new SideEffect() {
                    @Override
                    public void runEffect() {
                        // Short pause before the task starts; the hide below is queued on the
                        // event thread so that it follows the modal show.
                        try { Thread.sleep(50); } 
                        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                        // If the pause is interrupted, the interrupt flag is restored and the side
                        // effect still runs.
                        SideEffect sideEffectFinal = sideEffect;
                        SideEffect sideEffectFinalCopy = sideEffectFinal;
                        // The finally block closes the dialog even when the side effect throws, so
                        // the blocked modal show still returns.
                        try {
                            sideEffectFinalCopy.runEffect();
                        } finally {
                            SwingUtilities.invokeLater(() -> {
                                ProgressDialog.super.setVisible(false);
                                dispose();
                            });
                        }
                    }
                }
        );
        // Because the dialog is modal, this call blocks until the queued hide runs.
        super.setVisible(true);
    }
}
