package app.editor;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** The OK and Cancel buttons of a dialog, under the names its callers use. */
public final class DialogButtonBar extends DialogButtonController {
  public DialogButtonBar(final JDialog dialog) {
    super(dialog);
  }

  /** The OK button, which is the dialog's default button. */
  public JButton getDefaultButton() {
    return getOkButton();
  }

  public JPanel getPanel() {
    return buildPanel();
  }

  /**
   * The listener hears only the OK button.
   */
  public void addListener(final ActionListener listener) {
    addOkListener(listener);
  }
}
