package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

/**
 * Text put in or taken out of the document by other means than an operation (undo, redo, a direct
 * edit), passed to the tracked operations so that they follow it. A removal covers the text it took
 * out; an insertion, like an applied removal, has no width of its own.
 */
final class UntrackedEditOperation extends AbstractOperation {

    private final int delta;

    UntrackedEditOperation(int offset, int delta) {
        this.delta = delta;
        setStart(offset);
        // Applied from the start, since the edit is already in the document.
        setApplied(true);
    }

    @Override
    public int getEndAffectedRange() {
        // Example: a removal of 5 at 20 covers 20 to 25; an insertion at 20 covers only 20.
        return delta < 0 ? getStartAffectedRange() - delta : getStartAffectedRange();
    }

    @Override
    public int getLengthDelta() {
        return delta;
    }

    /**
     * Width comes from delta alone, so set lengths are ignored.
     */
    @Override
    protected void setLength(int length) {
    }

    /**
     * The text is already in its new state.
     */
    @Override
    public boolean apply(EditDocument doc) {
        // Nothing changes, so no change is reported.
        return false;
    }

    @Override
    public void undo(EditDocument doc) {
    }

    @Override
    public String getTypeName() {
        return "edit";
    }
}
