package app.editor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A size setting shown in one row: a check box with the caption, a number field and a px/% box. */
public final class SizeField extends JPanel {
  private final JTextField field = ComponentFactory.createTextField(5);
  private final SizeGroup group;

  public SizeField(final String caption) {
    super(new FlowLayout(FlowLayout.LEADING, 4, 0));
    setOpaque(false);
    final JCheckBox specifyCheck = ComponentFactory.checkBox(caption);
    final JComboBox unitBox = ComponentFactory.createComboBox();
    field.setDocument(new IntegerDocument());
    unitBox.addItem(SizeGroup.PIXELS);
    unitBox.addItem(SizeGroup.PERCENT);
    group = new SizeGroup(specifyCheck, field, unitBox);
    // Ticking or unticking the box enables or disables the field and the unit box.
    specifyCheck.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        group.updateEnabled();
      }
    });
    // Sets the initial state: the box starts unticked, so the field and unit box start disabled.
    group.updateEnabled();
    add(specifyCheck);
    add(field);
    add(unitBox);
  }

  /** The size as an attribute value ("200", "50%"); null when it is not set. */
  public String getValue() {
    final String number = field.getText().trim();
    if (!group.isSpecified() || number.isEmpty()) {
      return null;
    }
    final String value = group.getValue();
    // Pixels come back as the bare number, as in "200px" giving "200"; percent keeps its sign, so
    // "50%" stays "50%".
    return value.endsWith(SizeGroup.PERCENT) ? value : number;
  }

  /** Shows a size such as "200", "200px" or "50%"; null or "" turns the setting off. */
  public void setValue(final String value) {
    group.setValue(value);
  }
}
