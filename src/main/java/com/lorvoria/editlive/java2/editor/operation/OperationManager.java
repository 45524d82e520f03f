package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Color;
import java.util.Collection;
import java.util.List;

import javax.swing.text.BadLocationException;

/**
 * Keeps the tracked changes of a document: which to paint where, in whose colour, and accepting or
 * rejecting them.
 */
public interface OperationManager {

    /**
     * The tracked operations that cover part of start to end, in document order.
     */
    Collection<Operation> getOperationsToRenderInRange(int start, int end);

    /**
     * One colour per author, as the interface keeps changes in whose colour.
     */
    Color getColorForUser(Operation operation);

    /**
     * Stops tracking the change; a removal held back for tracking is then carried out.
     */
    void removeOperation(Change change);

    String excludeRemovedWords(int position, String input);

    /**
     * Keeps the change: a tracked removal takes its text out.
     */
    void accept(Change change, EditDocument doc) throws BadLocationException;

    /**
     * Takes the change back out of the document.
     */
    void reject(Change change, EditDocument doc) throws BadLocationException;

    /**
     * Every tracked operation, not only those in a range.
     */
    List<Operation> getOperations();

    boolean isTrackingChanges();

    void setTrackingChanges(boolean trackChanges);
}
