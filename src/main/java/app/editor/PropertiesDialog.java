package app.editor;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The base of the form field dialogs: a modal dialog laid out on a grid bag, with the name row and
 * the value label that setupDialog adds, and OK/Cancel from buttonPanel.
 */
public abstract class PropertiesDialog extends JDialog implements PropertyDialog {

  protected final JLabel nameLabel = ComponentFactory.createLabel(Messages.getMessage(1267));
  protected final JTextField nameField = ComponentFactory.createTextField(20);
  protected final JLabel valueLabel = ComponentFactory.createLabel(Messages.getMessage(1275));
  /** Shared by the rows: each row sets what it needs and leaves the rest to the next. */
  protected final GridBagConstraints constraints = new GridBagConstraints();
  private final DialogButtonController buttons = new DialogButtonController(this);
  private boolean packed;

  protected PropertiesDialog(final Frame owner, final String title) {
    // The true argument makes the dialog modal, so setVisible(true) returns only after it closes.
    super(owner, title, true);
    getContentPane().setLayout(new GridBagLayout());
  }

  /** Adds the name row and puts the value label at the start of the next row. */
  protected final void setupDialog() {
    constraints.anchor = GridBagConstraints.LINE_START;
    // The shared constraints keep this top inset for every later row as well.
    constraints.insets.top = 14;
    addLabel(nameLabel);
    LayoutHelper.addField(constraints, getContentPane(), nameField);
    addLabel(valueLabel);
  }

  /** A label in the first cell of a row. */
  protected final void addLabel(final JLabel label) {
    // These reset what an earlier field row set on the shared constraints, so the label keeps its
    // natural size.
    constraints.gridwidth = 1;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets.left = 20;
    constraints.insets.right = 8;
    getContentPane().add(label, constraints);
  }

  /** OK and Cancel; OK closes the dialog accepted, Escape and Cancel close it without. */
  protected final JPanel buttonPanel() {
    return buttons.buildPanel();
  }

  public final boolean isAccepted() {
    return buttons.isAccepted();
  }

  @Override
  public final boolean isApproved() {
    return isAccepted();
  }

  @Override
  public abstract Map<Object, Object> getProperties();

  @Override
  public void setVisible(final boolean visible) {
    // Packs and centres only on the first show, so a later show keeps the size and place the user
    // left it at.
    if (visible && !packed) {
      packed = true;
      pack();
      setLocationRelativeTo(getOwner());
    }
    super.setVisible(visible);
  }
}
