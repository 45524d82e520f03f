/*
 * Wraps changes that were already made to the document into one operation. Its range runs from the
 * lowest start to the highest end of its members. apply only marks it applied, and undo takes the
 * members back newest first. Each painting flag is true when any member's flag is.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

/**
 * Changes already made one by one, kept as one operation: it covers them all and undoes them all.
 */
public final class BatchOperation extends AbstractOperation {

    private final List<Operation> operations;
    private int length;

    /**
     * The list is copied, so later changes to the caller's list do not reach the batch. With
     * members [2,4) and [5,9), start is 2, end is 9 and length is 7. An empty list leaves start at
     * Integer.MAX_VALUE and length 0, because 0 - MAX_VALUE is negative.
     */
    public BatchOperation(List<Operation> operations) {
        this.operations = new ArrayList<Operation>(operations);
        int start = Integer.MAX_VALUE;
        int end = 0;
        for (Operation op : operations) {
            start = Math.min(start, op.getStartAffectedRange());
            end = Math.max(end, op.getEndAffectedRange());
        }
        setStart(start);
        length = Math.max(0, end - start);
    }

    /**
     * The changes are in the document already.
     */
    @Override
    public boolean apply(EditDocument doc) {
        // Nothing is written to the document here. An empty batch reports false.
        setApplied(true);
        return !operations.isEmpty();
    }

    @Override
    public void undo(EditDocument doc) throws BadLocationException {
        // Reversing the order takes later changes back before earlier ones, so the offsets the
        // earlier ones hold are still valid when their turn comes. Each member must be a Change,
        // or the cast throws.
        final List<Operation> reversed = new ArrayList<Operation>(operations);
        Collections.reverse(reversed);
        for (Operation op : reversed) {
            ((Change) op).undo(doc);
        }
        setApplied(false);
    }

    @Override
    public int getEndAffectedRange() {
        return getStartAffectedRange() + length;
    }

    @Override
    public int getLengthDelta() {
        // apply makes no change to the document, so the length delta is always zero.
        return 0;
    }

    @Override
    protected void setLength(int length) {
        this.length = length;
    }

    public List<Operation> getOperations() {
        return Collections.unmodifiableList(operations);
    }

    @Override
    public boolean isUnderline() {
        for (Operation op : operations) if (op.isUnderline()) return true;
        return false;
    }

    @Override
    public boolean isStrikeThrough() {
        for (Operation op : operations) if (op.isStrikeThrough()) return true;
        return false;
    }

    @Override
    public boolean isDottedUnderlinePainted() {
        for (Operation op : operations) if (op.isDottedUnderlinePainted()) return true;
        return false;
    }

    @Override
    public String getDescription() {
        // The first member's description stands for the whole batch.
        return operations.isEmpty() ? super.getDescription() : operations.get(0).getDescription();
    }

    @Override
    public String getTypeName() {
        return "batch";
    }
}
