package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import javax.swing.text.BadLocationException;

/**
 * Applies a change to a document and records it.
 */
public interface ChangeApplier {

    /**
     * Throws BadLocationException when the change's offsets do not fit doc.
     */
    void apply(EditDocument doc, Change change) throws BadLocationException;
}
