package app.editor;

import javax.swing.JComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/** Joins a check box, a number field and a unit box into a {@link SizeGroup}. */
public final class SizeGroupFactory {
  private SizeGroupFactory() {
  }

  /**
   * Fills the unit box, enables the field and box only while the box is checked, and sets the
   * tab order previous, check box, field, unit box, next.
   */
  public static SizeGroup create(final JCheckBox specifyCheck, final JTextField field, final JComboBox unitBox,
      final String name, final JComponent previous, final JComponent next) {
    // Cleared first so the box holds exactly px then %, whatever it held before.
    unitBox.removeAllItems();
    unitBox.addItem(SizeGroup.PIXELS);
    unitBox.addItem(SizeGroup.PERCENT);
    // The field takes the size's name, e.g. "width".
    field.setName(name);
    final SizeGroup group = new SizeGroup(specifyCheck, field, unitBox);
    specifyCheck.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        group.updateEnabled();
      }
    });
    // The tab order is set explicitly; previous and next must both be given.
    previous.setNextFocusableComponent(specifyCheck);
    specifyCheck.setNextFocusableComponent(field);
    field.setNextFocusableComponent(unitBox);
    unitBox.setNextFocusableComponent(next);
    // Matches the enable state to the box as it is now.
    group.updateEnabled();
    return group;
  }
}
