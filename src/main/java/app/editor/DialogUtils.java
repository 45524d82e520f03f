/*
 * Static helpers for the editor's dialogs, each handing its dialog or buttons to ComponentFactory
 * for styling, button sizing and layout, Escape-key binding, and creating buttons with a listener
 * attached.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.ButtonPanelStyle;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** Helpers of the editor's dialogs and their OK and Cancel buttons. */
public final class DialogUtils {
  /**
   * Private, so the class is never instantiated and only serves as a holder of static helpers.
   */
  private DialogUtils() {
  }

  /** A modal dialog that is disposed when closed, in the editor's look. */
  public static void applyDefaults(final JDialog dialog) {
    // Being modal makes setVisible(true) block the caller until the dialog closes, and
    // DISPOSE_ON_CLOSE releases the dialog's window resources once it is closed.
    dialog.setModal(true);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    ComponentFactory.configure(dialog);
  }

  public static void prepareDialog(final JDialog dialog) {
    ComponentFactory.styleDialog(dialog);
  }

  public static void matchButtonSizes(final JButton first, final JButton second) {
    ComponentFactory.alignButtons(first, second);
  }

  public static void bindEscapeKey(final JDialog dialog, final ActionListener listener) {
    ComponentFactory.bindCancel(dialog, listener);
  }

  public static JPanel buildButtonPanel(final JButton okButton, final JButton cancelButton, final ButtonPanelStyle style) {
    return ComponentFactory.createButtonBar(okButton, cancelButton, DialogConstants.defaults);
  }

  public static JButton createButton(final String name, final String text, final ActionListener listener) {
    final JButton button = ComponentFactory.named(ComponentFactory.createButton(text), name);
    button.addActionListener(listener);
    return button;
  }
}
