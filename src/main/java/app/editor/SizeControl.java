package app.editor;

import java.util.Map;

import javax.swing.JTextField;

/** A cell dialog width or height row: a {@link SizeGroup} whose tri-state box shows 1 for mixed sizes. */
public final class SizeControl {
  public final TriStateCheckBox specifyCheck;
  private final JTextField field;
  private final SizeGroup group;
  /** The key of the size in the dialog's attribute map: "width" or "height". */
  private final String key;

  SizeControl(final TriStateCheckBox specifyCheck, final JTextField field, final SizeGroup group, final String key) {
    this.specifyCheck = specifyCheck;
    this.field = field;
    this.group = group;
    this.key = key;
  }

  /** Shows the cells' size: the mixed state (1) when diffFlag is set, else the shared size or none. */
  public void loadFrom(final Map<Object, Object> attributes, final String diffFlag) {
    if (TablePropertiesEditor.isFlagSet(diffFlag, attributes)) {
      // Clear first, because setValue unticks the box. Setting the mixed state afterwards keeps it
      // from being overwritten.
      group.setValue(null);
      // The field and unit box stay disabled until the box is ticked.
      specifyCheck.setState(1);
    } else {
      final Object value = attributes.get(key);
      // The stored value goes through toString; for example, an Integer 200 is shown as 200 px.
      group.setValue(value == null ? null : value.toString());
    }
  }

  /** The size as CSS ("200px", "50%") while the box is checked and a number given; null otherwise. */
  public String getValue() {
    // Only state 2 counts as checked. Mixed (1), unchecked, or a blank field all give null.
    return specifyCheck.isState(2) && !field.getText().trim().isEmpty() ? group.getValue() : null;
  }
}
