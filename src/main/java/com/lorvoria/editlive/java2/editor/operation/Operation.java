package com.lorvoria.editlive.java2.editor.operation;

/**
 * One tracked edit of the document: its range, its effect on the length, and how it is painted.
 */
public interface Operation {

    int getStartAffectedRange();

    int getEndAffectedRange();

    /**
     * The change in document length: positive for an insertion, negative for an applied removal.
     */
    int getLengthDelta();

    boolean isApplied();

    boolean isUnderline();

    boolean isStrikeThrough();

    boolean isDottedUnderlinePainted();

    /**
     * Used by OperationOrder to order operations that share a range.
     */
    int getLocalId();

    String getAuthor();

    String getDescription();
}
