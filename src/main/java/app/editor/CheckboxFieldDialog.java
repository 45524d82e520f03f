/*
 * Dialog for editing a form check box or radio button held as an attribute map. The constructor
 * lays out the value field, checked box and buttons, then fills them from the map. getProperties
 * writes the edits back into that same map and brings any attached toggle model in line with the
 * checked state.
 */
package app.editor;

import java.awt.Frame;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.html.HTML;

/** Edits the name, value and checked state of a check box or radio button. */
public final class CheckboxFieldDialog extends PropertiesDialog {

  private final JTextField valueField = ComponentFactory.createTextField();
  private final JCheckBox checkedBox = ComponentFactory.createCheckBox(Messages.getMessage(1908), false);
  /** The caller's map: getProperties writes the edits back into it. */
  private final Map<Object, Object> properties;

  public CheckboxFieldDialog(final Frame owner, final Map<Object, Object> properties, final String title) {
    super(owner, title);
    this.properties = properties;
    setResizable(false);
    setupDialog();
    LayoutHelper.addField(constraints, getContentPane(), valueField);
    addLabel(ComponentFactory.createLabel(""));
    LayoutHelper.addField(constraints, getContentPane(), checkedBox);
    LayoutHelper.addButtons(constraints, getContentPane(), buttonPanel());
    ComponentUtils.styleDialog(this);
    nameField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.NAME));
    valueField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.VALUE));
    // Any non-null value under CHECKED counts as checked, whatever its text.
    checkedBox.setSelected(properties.get(HTML.Attribute.CHECKED) != null);
  }

  public boolean isConfirmed() {
    return isAccepted();
  }

  /** A radio's shown state (its model, grouped by name) follows the checked box at once. */
  @Override
  public Map<Object, Object> getProperties() {
    PropertyBinder.bind(nameField, properties);
    PropertyBinder.bind(properties, HTML.Attribute.VALUE, valueField);
    final boolean checked = checkedBox.isSelected();
    // Unchecking stores null under CHECKED. Checking keeps a value already there and writes
    // "checked" only when none is set, so existing attribute text survives.
    if (!checked) {
      properties.put(HTML.Attribute.CHECKED, null);
    } else if (properties.get(HTML.Attribute.CHECKED) == null) {
      properties.put(HTML.Attribute.CHECKED, "checked");
    }
    final Object model = TextFieldDialog.keepModel(properties);
    if (model instanceof JToggleButton.ToggleButtonModel) {
      final JToggleButton.ToggleButtonModel toggle = (JToggleButton.ToggleButtonModel) model;
      final ButtonGroup group = toggle.getGroup();
      // A ButtonGroup ignores a request to deselect its selected model, so unchecking the selected
      // radio clears the whole group instead. Otherwise the model, grouped or not, takes the
      // checked state directly.
      if (!checked && group != null && group.isSelected(toggle)) {
        group.clearSelection();
      } else {
        toggle.setSelected(checked);
      }
    }
    return properties;
  }
}
