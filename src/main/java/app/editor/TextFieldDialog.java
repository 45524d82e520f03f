package app.editor;

import java.awt.Frame;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/** Edits the name, value, size and maximum length of a text or password input. */
public final class TextFieldDialog extends PropertiesDialog {

  private final JTextField valueField = ComponentFactory.createTextField();
  private final JTextField sizeField = ComponentFactory.createTextField(5);
  private final JTextField maxLengthField = ComponentFactory.createTextField(5);
  /** The caller's map: getProperties writes the edits back into it. */
  private final Map<Object, Object> properties;

  public TextFieldDialog(final Frame owner, final Map<Object, Object> properties, final String title) {
    super(owner, title);
    this.properties = properties;
    setResizable(false);
    // The rows below are added after setupDialog, in the order they appear on screen.
    setupDialog();
    LayoutHelper.addField(constraints, getContentPane(), valueField);
    addRow(this, Messages.getMessage(1906), sizeField);
    addRow(this, Messages.getMessage(1907), maxLengthField);
    LayoutHelper.addButtons(constraints, getContentPane(), buttonPanel());
    ComponentUtils.styleDialog(this);
    // An attribute that is not set shows as an empty field, not "null".
    nameField.setText(textOf(properties, HTML.Attribute.NAME));
    valueField.setText(textOf(properties, HTML.Attribute.VALUE));
    sizeField.setText(textOf(properties, HTML.Attribute.SIZE));
    maxLengthField.setText(textOf(properties, HTML.Attribute.MAXLENGTH));
  }

  public boolean isConfirmed() {
    return isAccepted();
  }

  /** The field's shown text (its model) takes the new value at once. */
  @Override
  public Map<Object, Object> getProperties() {
    PropertyBinder.bind(nameField, properties);
    PropertyBinder.bind(properties, HTML.Attribute.VALUE, valueField);
    PropertyBinder.bind(properties, HTML.Attribute.SIZE, sizeField);
    PropertyBinder.bind(properties, HTML.Attribute.MAXLENGTH, maxLengthField);
    // The model comes out of the map before the map is returned, so the caller's changed
    // attributes no longer carry it.
    final Object model = keepModel(properties);
    if (model instanceof Document) {
      // The new VALUE is written into the live model in place, so the shown text matches the
      // attribute.
      setText((Document) model, textOf(properties, HTML.Attribute.VALUE));
    }
    return properties;
  }

  /** A label and its field as the next row of a property dialog. */
  static void addRow(final PropertiesDialog dialog, final String label, final JComponent field) {
    dialog.addLabel(ComponentFactory.createLabel(label));
    LayoutHelper.addField(dialog.constraints, dialog.getContentPane(), field);
  }

  /** The attribute's text, "" when it is not set. */
  static String textOf(final Map<Object, Object> properties, final Object key) {
    final Object value = properties.get(key);
    // toString lets values that are not strings show as text too.
    return value == null ? "" : value.toString();
  }

  /**
   * Takes the live model (a field's text, a list's options, a radio's state) out of the map, so
   * that the changed attributes leave it on the element; the dialogs change it in place.
   */
  static Object keepModel(final Map<Object, Object> properties) {
    return properties.remove(StyleConstants.ModelAttribute);
  }

  static void setText(final Document document, final String text) {
    try {
      // The whole content is replaced: everything is removed, then the text is inserted at 0 with
      // no attributes.
      document.remove(0, document.getLength());
      document.insertString(0, text, null);
    } catch (final BadLocationException e) {
      // Offsets 0 and the current length always lie in the document, so this is not expected to
      // happen.
      throw new IllegalStateException(e);
    }
  }
}
