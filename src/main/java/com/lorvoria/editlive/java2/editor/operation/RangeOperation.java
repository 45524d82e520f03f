package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.XmlWriter;

import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

/**
 * An operation on the list paragraphs of a range, at one list level (its extent). It keeps the list
 * tag, style and start it replaced, so that undo can put them back.
 */
public abstract class RangeOperation extends AbstractOperation {

    /**
     * The end only until tracked positions are set.
     */
    protected int endOffset;
    protected HTML.Tag listTag;
    protected HTML.Tag originalTag;
    protected String originalStyle;
    protected String originalStart;
    private int extent;

    @Override
    public int getEndAffectedRange() {
        // Once positions are tracked the end follows edits to the document; before that it is the
        // stored offset.
        return ranges != null ? ranges[1].getOffset() : endOffset;
    }

    @Override
    public int getLengthDelta() {
        // List changes alter attributes, not text, so the length never changes.
        return 0;
    }

    @Override
    protected void setLength(int length) {
        // The length becomes an end: start 40 and length 25 give 65.
        endOffset = getStartAffectedRange() + length;
    }

    /**
     * Raises the list level this operation works on.
     */
    protected final void extendBy(int levels) {
        // Written out in the XML as "level".
        extent += levels;
    }

    protected final int getExtent() {
        return extent;
    }

    protected final ListEditSession openSession(EditDocument doc) {
        return new ListEditSession(doc);
    }

    protected final Iterable<ListParagraph> paragraphsIn(EditDocument doc, ListEditSession session) {
        // Runs to the current end, so a range that moved with edits is followed.
        return session.paragraphs(getStartAffectedRange(), getEndAffectedRange());
    }

    protected final void saveOriginalTag(HTML.Tag tag) {
        originalTag = tag;
    }

    protected final void saveOriginalStyle(String style) {
        originalStyle = style;
    }

    protected final void saveOriginalStart(String start) {
        originalStart = start;
    }

    protected final HTML.Tag savedTag() {
        return originalTag;
    }

    protected final String savedStyle() {
        return originalStyle;
    }

    protected final String savedStart() {
        return originalStart;
    }

    protected final boolean isSameKind(Change op) {
        // Same class and the same author.
        return op.getClass() == getClass() && sameAuthor(op);
    }

    /**
     * The change was absorbed into another operation.
     */
    protected final boolean isDetached(Change op) {
        return op instanceof AbstractOperation && ((AbstractOperation) op).isAttached();
    }

    /**
     * The change belongs to another author.
     */
    protected final boolean isLocked(Change op) {
        return !sameAuthor(op);
    }

    /**
     * The change starts before this range and ends inside it.
     */
    protected final boolean isOverlapsBefore(Change op) {
        // Strict at both ends: a change that starts exactly at this start, or ends exactly at its
        // end, does not count.
        return op.getStartAffectedRange() < getStartAffectedRange() && op.getEndAffectedRange() > getStartAffectedRange()
                && op.getEndAffectedRange() < getEndAffectedRange();
    }

    /**
     * The change starts inside this range and runs past its end.
     */
    protected final boolean isOverlapsEnd(Change op) {
        return op.getStartAffectedRange() > getStartAffectedRange() && op.getStartAffectedRange() < getEndAffectedRange()
                && op.getEndAffectedRange() > getEndAffectedRange();
    }

    /**
     * Also true for equal ranges, which isCoveredByChange picks out alone.
     */
    protected final boolean isCoveringChange(RangeOperation op) {
        return op.getStartAffectedRange() <= getStartAffectedRange() && op.getEndAffectedRange() >= getEndAffectedRange();
    }

    protected final boolean isCoveredByChange(RangeOperation op) {
        return op.getStartAffectedRange() == getStartAffectedRange() && op.getEndAffectedRange() == getEndAffectedRange();
    }

    /**
     * The change shares this range's start and ends inside it.
     */
    protected final boolean isContained(RangeOperation op) {
        return op.getStartAffectedRange() == getStartAffectedRange() && op.getEndAffectedRange() < getEndAffectedRange();
    }

    /**
     * The change starts inside this range and shares its end.
     */
    protected final boolean isDisjoint(RangeOperation op) {
        return op.getStartAffectedRange() > getStartAffectedRange() && op.getEndAffectedRange() == getEndAffectedRange();
    }

    protected final boolean startsInside(RangeOperation op) {
        // Strictly inside: shares neither start nor end.
        return op.getStartAffectedRange() > getStartAffectedRange() && op.getEndAffectedRange() < getEndAffectedRange();
    }

    protected abstract RangeOperation splitRange(int startOffset, int endOffset);

    @Override
    AttributesImpl getXmlAttributes() {
        final AttributesImpl atts = super.getXmlAttributes();
        XmlWriter.addAttribute(atts, "level", String.valueOf(extent));
        // Values that are null are left out.
        if (listTag != null) XmlWriter.addAttribute(atts, "listTag", listTag.toString());
        if (originalTag != null) XmlWriter.addAttribute(atts, "originalTag", originalTag.toString());
        if (originalStyle != null) XmlWriter.addAttribute(atts, "originalStyle", originalStyle);
        return atts;
    }
}
