package app.editor;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * A size setting of a dialog: a check box that turns it on, a number field and a unit box of
 * pixels or percent.
 */
public final class SizeGroup {
  static final String PIXELS = "px";
  static final String PERCENT = "%";

  private final JCheckBox specifyCheck;
  private final JTextField field;
  private final JComboBox unitBox;

  SizeGroup(final JCheckBox specifyCheck, final JTextField field, final JComboBox unitBox) {
    this.specifyCheck = specifyCheck;
    this.field = field;
    this.unitBox = unitBox;
  }

  public boolean isSpecified() {
    return specifyCheck.isSelected();
  }

  /** The size as CSS, e.g. "200px" or "50%". */
  public String getValue() {
    // Any unit other than % is written as px, and an empty field gives just "px".
    return field.getText().trim() + (PERCENT.equals(unitBox.getSelectedItem()) ? PERCENT : PIXELS);
  }

  /** Shows a size such as "200", "200px" or "50%"; null turns the setting off. */
  public void setValue(final String value) {
    final boolean specified = value != null && !value.trim().isEmpty();
    specifyCheck.setSelected(specified);
    if (specified) {
      final String text = value.trim();
      final boolean percent = text.endsWith(PERCENT);
      // Keeps only digits and dots, so "200px" gives "200" and "50%" gives "50". The unit comes
      // from a trailing %.
      field.setText(text.replaceAll("[^0-9.]", ""));
      unitBox.setSelectedItem(percent ? PERCENT : PIXELS);
    } else {
      field.setText("");
      // Turning the setting off also resets the unit to pixels.
      unitBox.setSelectedItem(PIXELS);
    }
    // Needed because setSelected fires no action listeners, so the enable state would not follow
    // otherwise.
    updateEnabled();
  }

  void updateEnabled() {
    field.setEnabled(isSpecified());
    unitBox.setEnabled(isSpecified());
  }
}
