/*
 * Shows a fixed-size dialog with a name field and a size field, both filled from the caller's
 * attribute map when it is built. getProperties writes the edited text back into that same map and
 * returns it.
 */
package app.editor;

import java.awt.Frame;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/** Edits the name and size of a file input. */
public final class FileFieldDialog extends PropertiesDialog {

  private final JTextField sizeField = ComponentFactory.createTextField(5);
  /** The caller's map: getProperties writes the edits back into it. */
  private final Map<Object, Object> properties;

  public FileFieldDialog(final Frame owner, final Map<Object, Object> properties) {
    super(owner, Messages.getMessage(1909));
    this.properties = properties;
    setResizable(false);
    valueLabel.setText(Messages.getMessage(1906));
    setupDialog();
    LayoutHelper.addField(constraints, getContentPane(), sizeField);
    LayoutHelper.addButtons(constraints, getContentPane(), buttonPanel());
    ComponentUtils.styleDialog(this);
    // The fields are filled only once the layout is built, from the NAME and SIZE entries of the
    // map.
    nameField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.NAME));
    sizeField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.SIZE));
  }

  public boolean isConfirmed() {
    return isAccepted();
  }

  @Override
  public Map<Object, Object> getProperties() {
    // Each call changes the caller's map in place, so the returned map and the constructor's
    // argument are one object.
    PropertyBinder.bind(nameField, properties);
    PropertyBinder.bind(properties, HTML.Attribute.SIZE, sizeField);
    TextFieldDialog.keepModel(properties);
    return properties;
  }
}
