package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;

/**
 * An insertion at one offset; once applied it covers the text it put in, which is tracked as
 * inserted.
 */
public abstract class AnchoredOperation extends AbstractOperation {

    /**
     * Set to the inserted text's length; split shrinks it and gives the rest to the new piece.
     */
    private int length;

    @Override
    public int getEndAffectedRange() {
        return getStartAffectedRange() + length;
    }

    @Override
    public int getLengthDelta() {
        // An unapplied insertion adds nothing to the document's length.
        return isApplied() ? length : 0;
    }

    @Override
    protected void setLength(int length) {
        this.length = length;
    }

    @Override
    public boolean isUnderline() {
        return isApplied();
    }

    /**
     * Takes the inserted text out again.
     */
    @Override
    public void undo(EditDocument doc) throws BadLocationException {
        if (!isApplied()) return;
        doc.remove(getStartAffectedRange(), length);
        setApplied(false);
    }

    /**
     * Splits the inserted text in two at offset.
     */
    @Override
    public Collection<Operation> split(EditDocument doc, int offset) {
        // An offset at either end or outside leaves it whole. E.g. start 10, length 6, offset 13:
        // this keeps 10 to 13, the piece 13 to 16.
        if (offset <= getStartAffectedRange() || offset >= getEndAffectedRange()) return Collections.<Operation>singleton(this);
        final AnchoredOperation piece = new TextOperation(offset, null, "");
        piece.setLength(getEndAffectedRange() - offset);
        piece.setApplied(isApplied());
        link(piece);
        // Only after the piece's length is taken, since that is read from the old end.
        setLength(offset - getStartAffectedRange());
        return wrap(piece);
    }

    @Override
    public String getTypeName() {
        return "insert";
    }
}
