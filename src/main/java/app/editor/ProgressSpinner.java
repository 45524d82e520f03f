/*
 * Swing component for a busy indicator whose drawing and animation come from its UI delegate,
 * looked up under the ProgressSpinnerUI key.
 */
package app.editor;

import javax.swing.JComponent;
import javax.swing.UIManager;

public final class ProgressSpinner extends JComponent {
    public static ProgressSpinner create() {
        ProgressSpinner panel = new ProgressSpinner();
        // The private constructor installs no UI, so create must call updateUI before returning.
        panel.updateUI();
        return panel;
    }

    @Override // javax.swing.JComponent
    public final String getUIClassID() {
        return "ProgressSpinnerUI";
    }

    private ProgressSpinner() {
    }

    @Override // javax.swing.JComponent
    public final void updateUI() {
        // Falls back to a new SpinnerUI when the look and feel has no entry for this key;
        // otherwise UIManager.getUI resolves it through getUIClassID.
        super.setUI(UIManager.get("ProgressSpinnerUI") == null ? new SpinnerUI() : (SpinnerUI) UIManager.getUI(this));
    }
}
