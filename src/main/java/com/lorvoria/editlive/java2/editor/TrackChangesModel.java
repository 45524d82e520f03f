package com.lorvoria.editlive.java2.editor;

import java.awt.Color;

/**
 * What the painter of tracked changes asks about a range of the document.
 */
public interface TrackChangesModel {

    /**
     * The offsets strictly inside start to end where a tracked change begins or ends.
     */
    int[] getRangeBoundaries(int start, int end);

    /**
     * Whether start to end is painted struck through; every query here takes the same document
     * range.
     */
    boolean hasStrikeThrough(int start, int end);

    /**
     * Inserted text: a solid underline.
     */
    boolean isUnderlined(int start, int end);

    /**
     * Changed properties: a dashed underline.
     */
    boolean hasOperationOfKind(int start, int end);

    /**
     * The colour of the author of the change there, or null.
     */
    Color getUserColor(int start, int end);
}
