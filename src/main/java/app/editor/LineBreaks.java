package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Mends paragraph ends after removals that took line breaks out: a paragraph left without its
 * line break gets one, joined with the paragraph the removal ran into.
 */
public final class LineBreaks {
    private LineBreaks() {
    }

    /**
     * Removes the range through the modifier and, when it held a line break, mends the paragraphs
     * it joined (fixLineBreak); gives the modifier's answer, whether it moved the caret.
     */
    public static boolean remove(final EditDocument doc, final DocumentModifier modifier, final int start, final int end)
            throws BadLocationException {
        // The text is read before removal, because the line-break check needs it afterwards.
        final boolean lineBreak = doc.getText(start, end - start).indexOf('\n') != -1;
        final boolean caretWasMoved = modifier.remove(start, end);
        // Only a removal that took a '\n' out can leave a paragraph without its break.
        if (lineBreak) {
            fixLineBreak(doc, start);
        }
        return caretWasMoved;
    }

    /** The paragraphs meeting at the offset end with line breaks; see fixLineBreak. */
    public static void ensureLineBreak(final EditDocument doc, final int offset) throws BadLocationException {
        fixLineBreak(doc, offset);
    }

    /**
     * After a removal from the offset that took a line break out: a paragraph there left without
     * its line break (as happens when the removal runs from a list item into a paragraph after the
     * list) gets one and is joined with the paragraph that follows it in the same cell.
     */
    public static void fixLineBreak(final EditDocument doc, final int offset) throws BadLocationException {
        // The offset is clamped to the document: -3 becomes 0, and anything past the end becomes
        // the length.
        final int at = Math.max(0, Math.min(offset, doc.getLength()));
        // First the paragraph ending just before the offset, where the removal began. At 0 there
        // is none before, so the one at the offset is used.
        Element broken = at > 0 ? doc.getParagraphElement(at - 1) : doc.getParagraphElement(at);
        if (endsWithLineBreak(doc, broken)) {
            broken = doc.getParagraphElement(at);
            // Both paragraphs keep their breaks: nothing to mend.
            if (endsWithLineBreak(doc, broken)) {
                return;
            }
        }
        addLineBreak(doc, broken);
        // Fetched again at its start, since the insert can rebuild the paragraph elements.
        broken = doc.getParagraphElement(broken.getStartOffset());
        final int end = broken.getEndOffset();
        // A paragraph reaching past the length is the last; nothing follows it to join.
        if (end > doc.getLength()) {
            return;
        }
        final Element next = doc.getParagraphElement(end);
        // Joins only a paragraph starting right at the new break in the same table cell, so no
        // join crosses a cell.
        if (next != broken && next.getStartOffset() == end && ElementUtils.findCell(next) == ElementUtils.findCell(broken)) {
            doc.mergeParagraphs(broken, next, false);
        }
    }

    private static void addLineBreak(final EditDocument doc, final Element paragraph) throws BadLocationException {
        if (!endsWithLineBreak(doc, paragraph)) {
            final int end = paragraph.getEndOffset();
            // The break takes the attributes of the paragraph's last character.
            doc.insertString(end, "\n", doc.getCharacterElement(end - 1).getAttributes());
        }
    }

    private static boolean endsWithLineBreak(final EditDocument doc, final Element paragraph) throws BadLocationException {
        final int last = paragraph.getEndOffset() - 1;
        // The last paragraph ends at the document's implied end, beyond the length. It counts as
        // ending with a break and is never given one.
        return last < 0 || last >= doc.getLength() || "\n".equals(doc.getText(last, 1));
    }
}
