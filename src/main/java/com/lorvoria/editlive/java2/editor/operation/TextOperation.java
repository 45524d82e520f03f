package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Typed text: inserted at an offset with the input attributes.
 */
public final class TextOperation extends AnchoredOperation {

    private final AttributeSet attributes;
    private final String text;

    TextOperation(int offset, AttributeSet attributes, String text) {
        this.attributes = attributes;
        this.text = text;
        setStart(offset);
        // The length is known from the text before apply runs.
        setLength(text.length());
    }

    public static Change create(int offset, AttributeSet attributes, String text) {
        return new TextOperation(offset, attributes, text);
    }

    @Override
    public boolean apply(EditDocument doc) throws BadLocationException {
        // Empty text or a second apply changes nothing.
        if (isApplied() || text.isEmpty()) return false;
        doc.insertString(getStartAffectedRange(), text, attributes);
        // A line break typed in a list item makes a new item (from the last break back).
        for (int i = text.lastIndexOf('\n'); i >= 0; i = i == 0 ? -1 : text.lastIndexOf('\n', i - 1)) {
            // Example: "ab\ncd" at offset 10 splits at 13.
            doc.splitListItem(getStartAffectedRange() + i + 1);
        }
        setLength(text.length());
        setApplied(true);
        return true;
    }

    public String getText() {
        return text;
    }
}
