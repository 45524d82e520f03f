/*
 * Modal dialog with a labelled text field and OK and cancel buttons, laid out with GridBag in two
 * rows. addButtons must run first, since it creates the buttons and sets the layout. getText
 * returns the field's text only if OK closed the dialog.
 */
package app.editor;

import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog prompting for text input.
 */
public final class TextInputDialog extends BaseDialog {

  private JTextField textField;

  /**
   * Constructor.
   *
   * @param owner the parent frame
   */
  public TextInputDialog(final Frame owner) {
    super(owner, Messages.getMessage(1022));

    // Null chooser panel, so only the OK button sets confirmed to true.
    final GridBagConstraints gbc = addButtons(null, Messages.getMessage(218));

    final JLabel filenameLabel = ComponentFactory.createLabel(Messages.getMessage(1112));
    textField = ComponentFactory.createTextField();

    gbc.gridwidth = 1;
    gbc.insets.top = 4;
    gbc.insets.left = 5;
    gbc.insets.right = 1;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    getContentPane().add(filenameLabel, gbc);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 1;
    gbc.insets.right = 5;
    // REMAINDER ends the row, so the button panel below starts a new one.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(textField, gbc);

    final JPanel leftPanel = new JPanel();
    // primaryButton and secondaryButton already follow the platform's button order.
    leftPanel.add(primaryButton);
    leftPanel.add(secondaryButton);
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.insets.top = 4;
    gbc.insets.left = 20;
    gbc.insets.bottom = 4;
    gbc.insets.right = 20;
    getContentPane().add(leftPanel, gbc);

    okButton.setDefaultCapable(true);
    // Makes Enter trigger OK.
    getRootPane().setDefaultButton(okButton);

    // Packing before centring gives the dialog its final size for the position.
    pack();
    ComponentFactory.centerDialog(this);
  }

  /**
   * Return the entered text.
   *
   * @return the text entered by the user, or null if dialog cancelled.
   */
  public String getText() {
    return confirmed ? textField.getText() : null;
  }
}
