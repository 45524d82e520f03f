/*
 * Edits a text area's properties through a caller-owned map that both directions change in place.
 * The constructor lays out the columns, rows and text fields after setupDialog, then fills them
 * from the map, copying the initial text out of the Document stored under
 * StyleConstants.ModelAttribute. getProperties is the other half: it writes the field values back
 * into the same map, takes the model out of it and replaces the model's text with what was typed.
 */
package app.editor;

import java.awt.Frame;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/** Edits the name, columns, rows and initial text of a text area. */
public final class TextAreaDialog extends PropertiesDialog {

  private final JTextField colsField = ComponentFactory.createTextField(5);
  private final JTextField rowsField = ComponentFactory.createTextField(5);
  private final JTextArea textArea = ComponentFactory.createTextArea();
  /** The caller's map: getProperties writes the edits back into it. */
  private final Map<Object, Object> properties;

  public TextAreaDialog(final Frame owner, final Map<Object, Object> properties) {
    super(owner, Messages.getMessage(1937));
    this.properties = properties;
    setResizable(false);
    // The inherited value label is relabelled for the columns, so colsField is added on its own
    // right after setupDialog instead of through addRow, which would add a label of its own.
    valueLabel.setText(Messages.getMessage(1910));
    setupDialog();
    LayoutHelper.addField(constraints, getContentPane(), colsField);
    TextFieldDialog.addRow(this, Messages.getMessage(1911), rowsField);
    textArea.setRows(4);
    textArea.setColumns(25);
    TextFieldDialog.addRow(this, Messages.getMessage(1912), new JScrollPane(textArea));
    LayoutHelper.addButtons(constraints, getContentPane(), buttonPanel());
    ComponentUtils.styleDialog(this);
    nameField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.NAME));
    colsField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.COLS));
    rowsField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.ROWS));
    final Object model = properties.get(StyleConstants.ModelAttribute);
    // Only a Document model has text to copy; when the key is missing or holds something else, the
    // text area starts empty.
    if (model instanceof Document) {
      try {
        textArea.setText(((Document) model).getText(0, ((Document) model).getLength()));
      } catch (final BadLocationException e) {
        // The range 0 to getLength covers exactly the document's text, so a failure here is
        // rethrown unchecked instead of being shown to the user.
        throw new IllegalStateException(e);
      }
    }
  }

  /** The text area's text (its model, which the page's HTML is written from) changes at once. */
  @Override
  public Map<Object, Object> getProperties() {
    PropertyBinder.bind(nameField, properties);
    PropertyBinder.bind(properties, HTML.Attribute.COLS, colsField);
    PropertyBinder.bind(properties, HTML.Attribute.ROWS, rowsField);
    // The model leaves the map before its text is replaced, so the returned map carries only
    // attributes while the Document itself is edited in place.
    final Object model = TextFieldDialog.keepModel(properties);
    if (model instanceof Document) {
      TextFieldDialog.setText((Document) model, textArea.getText());
    }
    return properties;
  }
}
