/*
 * Builds a fixed-size dialog over a form's attribute map. The constructor lays out the name row
 * from the parent dialog, then the action field and three choice rows, then fills each control
 * from the map. getProperties reads the controls back into a new map. The method box offers only
 * its listed values, while encoding and target can also be typed.
 */
package app.editor;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/** Edits the name, action, method, encoding and target of a form. */
public final class FormPropertiesDialog extends PropertiesDialog {

  private final JTextField actionField = ComponentFactory.createTextField(30);
  private final JComboBox methodBox = choices(false, "", "GET", "POST");
  private final JComboBox encodingBox = choices(true, "", "application/x-www-form-urlencoded", "multipart/form-data",
      "text/plain");
  private final JComboBox targetBox = choices(true, "", "_blank", "_self", "_parent", "_top");

  public FormPropertiesDialog(final Frame owner, final Map<Object, Object> properties) {
    super(owner, Messages.getMessage(1901));
    setResizable(false);
    valueLabel.setText(Messages.getMessage(1902));
    setupDialog();
    LayoutHelper.addField(constraints, getContentPane(), actionField);
    TextFieldDialog.addRow(this, Messages.getMessage(1903), methodBox);
    TextFieldDialog.addRow(this, Messages.getMessage(1904), encodingBox);
    TextFieldDialog.addRow(this, Messages.getMessage(1905), targetBox);
    LayoutHelper.addButtons(constraints, getContentPane(), buttonPanel());
    ComponentUtils.styleDialog(this);
    nameField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.NAME));
    actionField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.ACTION));
    // An attribute that is not among the listed choices is added as an item and selected, so it
    // survives a save; a method of "dialog" stays selected even though the method box is not
    // editable.
    select(methodBox, TextFieldDialog.textOf(properties, HTML.Attribute.METHOD));
    select(encodingBox, TextFieldDialog.textOf(properties, HTML.Attribute.ENCTYPE));
    select(targetBox, TextFieldDialog.textOf(properties, HTML.Attribute.TARGET));
  }

  /** The five form attributes as edited; an empty one is null (removed). */
  @Override
  public Map<Object, Object> getProperties() {
    // A fresh map on each call, so later edits do not change a map returned earlier.
    final Map<Object, Object> properties = new HashMap<Object, Object>();
    PropertyBinder.bind(nameField, properties);
    PropertyBinder.bind(properties, HTML.Attribute.ACTION, actionField);
    PropertyBinder.bind(properties, HTML.Attribute.METHOD, valueOf(methodBox));
    PropertyBinder.bind(properties, HTML.Attribute.ENCTYPE, valueOf(encodingBox));
    PropertyBinder.bind(properties, HTML.Attribute.TARGET, valueOf(targetBox));
    return properties;
  }

  /** The chosen or typed text. */
  private static String valueOf(final JComboBox box) {
    // An editable box is read from its editor, so text typed but not yet committed still counts; a
    // fixed box gives its selected item.
    final Object value = box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
    return value == null ? null : value.toString();
  }

  private static JComboBox choices(final boolean editable, final String... items) {
    final JComboBox box = ComponentFactory.createComboBox();
    for (final String item : items) {
      box.addItem(item);
    }
    // The first item added, the empty string, is the selection until select picks another.
    box.setEditable(editable);
    return box;
  }

  /** Selects the item equal to the value ignoring case, adding the value when none is. */
  private static void select(final JComboBox box, final String value) {
    for (int i = 0; i < box.getItemCount(); i++) {
      // Matching ignores case, so a stored "post" selects "POST" at index 2, and an empty value
      // selects the empty first item.
      if (value.equalsIgnoreCase(String.valueOf(box.getItemAt(i)))) {
        box.setSelectedIndex(i);
        return;
      }
    }
    box.addItem(value);
    box.setSelectedItem(value);
  }
}
