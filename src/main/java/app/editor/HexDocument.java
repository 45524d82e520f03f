package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field document for an RRGGBB colour: hex digits only, at most six; other text is dropped. */
public class HexDocument extends PlainDocument {
  private static final int DIGITS = 6;

  @Override
  public void insertString(final int offset, final String text, final AttributeSet attributes)
      throws BadLocationException {
    if (text == null) {
      return;
    }
    final StringBuilder digits = new StringBuilder(text.length());
    // The cap counts digits already in the field: with four present, inserting "a1b2" keeps only
    // "a1".
    for (int i = 0; i < text.length() && getLength() + digits.length() < DIGITS; i++) {
      if (Character.digit(text.charAt(i), 16) >= 0) {
        digits.append(text.charAt(i));
      }
    }
    // When every character was dropped nothing is inserted.
    if (digits.length() > 0) {
      super.insertString(offset, digits.toString(), attributes);
    }
  }
}
