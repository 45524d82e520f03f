package com.lorvoria.editlive.java2.editor.lists;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field document that takes roman digits only (i v x l c d m, either case); other text is dropped. */
public final class RomanDocument extends PlainDocument {
    @Override
    public void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        final StringBuilder digits = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Case is kept as typed. Example: pasting "xiv 12" inserts "xiv".
            if ("ivxlcdmIVXLCDM".indexOf(text.charAt(i)) >= 0) {
                digits.append(text.charAt(i));
            }
        }
        // When no digit is left, nothing is inserted.
        if (digits.length() > 0) {
            super.insertString(offset, digits.toString(), attributes);
        }
    }
}
