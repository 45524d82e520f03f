/*
 * Shows a fixed-size dialog with a name field and a value field, both filled from the caller's
 * property map when it is built. getProperties copies the two fields back into that same map and
 * returns it.
 */
package app.editor;

import java.awt.Frame;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/** Edits the name and value (the caption) of a button, submit or reset input. */
public final class ButtonFieldDialog extends PropertiesDialog {

  private final JTextField valueField = ComponentFactory.createTextField();
  /** The caller's map: getProperties writes the edits back into it. */
  private final Map<Object, Object> properties;

  public ButtonFieldDialog(final Frame owner, final Map<Object, Object> properties, final String title) {
    super(owner, title);
    this.properties = properties;
    setResizable(false);
    setupDialog();
    LayoutHelper.addField(constraints, getContentPane(), valueField);
    LayoutHelper.addButtons(constraints, getContentPane(), buttonPanel());
    ComponentUtils.styleDialog(this);
    // The fields are filled only after the layout and styling are done, so they show the map's
    // current name and value.
    nameField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.NAME));
    valueField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.VALUE));
  }

  public boolean isConfirmed() {
    return isAccepted();
  }

  @Override
  public Map<Object, Object> getProperties() {
    // Each call writes the current field text into the caller's map whether or not isConfirmed is
    // true, so check isConfirmed first. The name is written before the value, and keepModel runs
    // last.
    PropertyBinder.bind(nameField, properties);
    PropertyBinder.bind(properties, HTML.Attribute.VALUE, valueField);
    TextFieldDialog.keepModel(properties);
    return properties;
  }
}
