package app.editor;

import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/** Writes the fields of the property dialogs back into their attribute maps; empty text gives null. */
public final class PropertyBinder {

  private PropertyBinder() {
  }

  /** The name field, as the name attribute. */
  public static void bind(final JTextField nameField, final Map<Object, Object> properties) {
    bind(properties, HTML.Attribute.NAME, nameField);
  }

  public static void bind(final Map<Object, Object> properties, final HTML.Attribute attribute, final JTextField field) {
    bind(properties, attribute, field.getText());
  }

  public static void bind(final Map<Object, Object> properties, final HTML.Attribute attribute, final String value) {
    // Blank or whitespace-only text is stored as null, and other text is trimmed, e.g. "  a "
    // becomes "a". The map must accept null values.
    properties.put(attribute, value == null || value.trim().isEmpty() ? null : value.trim());
  }
}
