package com.lorvoria.editlive.java2.editor.lists;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field document that takes the letters a to z only, either case; other text is dropped. */
public final class AlphaDocument extends PlainDocument {
    @Override
    public void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        final StringBuilder letters = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Only the test is lowercased; the letter is kept in its typed case. Accented letters
            // fall outside a to z and are dropped.
            final char c = Character.toLowerCase(text.charAt(i));
            if (c >= 'a' && c <= 'z') {
                letters.append(text.charAt(i));
            }
        }
        // When every character was dropped, nothing is inserted and the field stays as it was.
        if (letters.length() > 0) {
            super.insertString(offset, letters.toString(), attributes);
        }
    }
}
