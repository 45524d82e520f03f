package app.editor;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/** Joins a tri-state check box, a number field and a unit box into a {@link SizeControl}. */
public final class SizeControls {
  private SizeControls() {
  }

  /**
   * Sets the row up as {@link SizeGroupFactory#create} does (px/% units, field and box enabled
   * while checked, tab order previous, check box, field, unit box, next).
   */
  public static SizeControl create(final TriStateCheckBox specifyCheck, final JTextField field, final JComboBox unitBox,
      final String key, final JComponent previous, final JComponent next) {
    // The key also becomes the field's component name, through the factory.
    final SizeGroup group = SizeGroupFactory.create(specifyCheck, field, unitBox, key, previous, next);
    // The control and the group share the same widgets, so both see one state.
    return new SizeControl(specifyCheck, field, group, key);
  }
}
