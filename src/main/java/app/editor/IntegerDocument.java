/*
 * Filters each insertion into the document down to its digit characters, so typed or pasted text
 * keeps only its digits, and an insertion with no digit adds nothing.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field document that takes digits only; other text is dropped. */
public class IntegerDocument extends PlainDocument {

  @Override
  public void insertString(final int offset, final String text, final AttributeSet attributes)
      throws BadLocationException {
    if (text == null) {
      return;
    }
    final StringBuilder digits = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      if (Character.isDigit(text.charAt(i))) {
        digits.append(text.charAt(i));
      }
    }
    // Text such as "a1b2" inserts "12"; text with no digit leaves the document as it is.
    if (digits.length() > 0) {
      super.insertString(offset, digits.toString(), attributes);
    }
  }
}
