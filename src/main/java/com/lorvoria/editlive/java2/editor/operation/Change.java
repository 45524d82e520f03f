package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import javax.swing.text.BadLocationException;

/**
 * An operation that can be applied to a document by a ChangeApplier and taken back again.
 */
public interface Change extends Operation {

    /**
     * Takes the change back out of the document; throws when its offsets no longer fit.
     */
    void undo(EditDocument doc) throws BadLocationException;

    /**
     * Marks this change as absorbed into the given tracked operation.
     */
    void attachTo(Operation operation);
}
