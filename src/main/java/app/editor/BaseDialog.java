package app.editor;

import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Base class for dialogs.
 */
public class BaseDialog extends JDialog {

  /**
   * Whether the dialog was closed with the OK button.
   */
  protected boolean confirmed;
  /**
   * Ok button for dialog.
   */
  protected JButton okButton;
  protected JButton primaryButton;
  protected JButton secondaryButton;
  /** The cancel button and the default button (OK) that addButtons makes. */
  protected JButton cancelButton;
  protected JButton defaultButton;

  /**
   * Constructor.
   *
   * @param owner Dialog owner
   * @param title Dialog title
   */
  public BaseDialog(final Frame owner, final String title) {
    // Always modal, so showing the dialog blocks the caller until OK or cancel disposes it, and
    // confirmed can be read afterwards.
    super(owner, title, true);
  }

  /**
   * Setup buttons for the dialog.
   *
   * @param chooserPanel optional panel that also triggers the OK action
   * @param okText       text to be displayed on button
   * @return GridBagConstraints
   */
  protected final GridBagConstraints addButtons(
    final UrlChooserPanel chooserPanel, final String okText) {

    // Until this runs, okButton, cancelButton, defaultButton, primaryButton and secondaryButton
    // are all null, so subclasses must call it before using them.
    okButton = ComponentFactory.createButton(okText);
    final JButton cancelButton = ComponentFactory.createButton(Messages
      .getMessage(29));
    ComponentFactory.alignButtons(okButton, cancelButton);
    this.cancelButton = cancelButton;
    defaultButton = okButton;

    // One listener shared by the OK button and the chooser panel, so both paths set confirmed to
    // true before closing.
    final ActionListener okListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        confirmed = true;
        dispose();
      }
    };
    okButton.addActionListener(okListener);
    if (chooserPanel != null) {
      // Add the same listener to the chooser panel.
      chooserPanel.addListener(okListener);
    }

    // Also registered through bindCancel, so that path leaves confirmed false as well.
    final ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        confirmed = false;
        dispose();
      }
    };
    cancelButton.addActionListener(cancelListener);
    ComponentFactory.bindCancel(this, cancelListener);

    // The primary button is the one laid out first. Where the platform reverses button order,
    // cancel comes first.
    if (Platform.usesReversedButtons(DialogConstants.defaults)) {
      primaryButton = cancelButton;
      secondaryButton = okButton;
    }
    else {
      primaryButton = okButton;
      secondaryButton = cancelButton;
    }
    // Replaces the content pane layout. The returned constraints start at defaults, and callers
    // change them while adding components.
    getContentPane().setLayout(new GridBagLayout());
    return new GridBagConstraints();
  }

  /** The buttons of addButtons, for a dialog built around a chooser panel. */
  protected final GridBagConstraints createConstraints(final UrlChooserPanel chooserPanel, final String okText) {
    // Each call makes new buttons and attaches the listeners again.
    return addButtons(chooserPanel, okText);
  }
}
