package app.editor;

import com.lorvoria.editlive.java2.editor.EditDocument;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/** Mends the line break that ends a paragraph after list edits and removals that took line breaks out. */
public final class LineBreaks {
    private LineBreaks() {
    }

    /** The paragraph at the offset ends with a line break; one is put in when its last character is another. */
    public static void ensureLineBreak(final EditDocument doc, final int offset) throws BadLocationException {
        final Element paragraph = doc.getParagraphElement(Math.max(0, Math.min(offset, doc.getLength())));
        final int last = paragraph.getEndOffset() - 1;
        if (last < doc.getLength() && !"\n".equals(doc.getText(last, 1))) {
            final Element leaf = doc.getCharacterElement(last);
            doc.insertString(last + 1, "\n", leaf.getAttributes());
        }
    }

    /** After a removal from the offset that took a line break out: the paragraph left there ends with one. */
    public static void fixLineBreak(final EditDocument doc, final int offset) throws BadLocationException {
        ensureLineBreak(doc, offset);
    }
}
