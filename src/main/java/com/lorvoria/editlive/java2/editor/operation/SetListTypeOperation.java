/*
 * Changes the list tag, list-style-type and start value of list paragraphs in a range. It can
 * restore them on undo from the values saved while applying. Both apply and undo open a
 * ListEditSession, change only paragraphs at the level of the first paragraph in the range, and
 * then close the session. When another operation meets this range, mergeWith and transformOther
 * clip, drop or split the ranges so the two do not change the same paragraphs. Split-off pieces
 * are new linked operations that carry the same target values.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import com.lorvoria.editlive.java2.editor.operation.ListEditSession;
import com.lorvoria.editlive.java2.editor.operation.ListParagraph;
import app.editor.Messages;
import app.editor.XmlWriter;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

public final class SetListTypeOperation extends RangeOperation {

    /**
     * Target CSS list-style-type value.
     */
    private final String listStyleType;

    /**
     * Target start attribute value.
     */
    private final String startValue;

    public SetListTypeOperation(final int startOffset, final int endOffset, final int initialLength, final HTML.Tag listTag, final String listStyleType, String startValue) {
        setStart(startOffset);
        // The end offset is set directly; initialLength, the list level, becomes the extent.
        this.endOffset = endOffset;
        this.extendBy(initialLength);
        this.listTag = listTag;
        this.listStyleType = listStyleType;
        this.startValue = startValue;
    }

    @Override
    public final boolean apply(EditDocument document) throws BadLocationException {
        // apply reports success without checking whether any paragraph matched.
        final ListEditSession session = openSession(document);
        applyListStyle(document, session, listTag, listStyleType, startValue);
        session.close();
        return true;
    }

    @Override
    public final void undo(EditDocument document) throws BadLocationException {
        final ListEditSession session = openSession(document);
        // Undo reapplies the tag, style and start saved during apply, using the same level rule.
        applyListStyle(document, session, originalTag, originalStyle, originalStart);
        session.close();
    }

    private void applyListStyle(final EditDocument document, final ListEditSession session, final HTML.Tag listTag,
                                final String listStyleType, String startValue) {
        // -1 means no paragraph has been seen yet; the first paragraph's level becomes the target.
        int outermostLevel = -1;

        // Only paragraphs at the level of the first paragraph are changed
        for (final ListParagraph paragraph : paragraphsIn(document, session)) {
            if (outermostLevel == -1)
                outermostLevel = paragraph.getLevel();

            if (outermostLevel == paragraph.getLevel()) {
                // Originals are saved just before each matching paragraph changes. When the
                // paragraph has no attribute set, only the tag is saved.
                saveOriginalTag(paragraph.getTag());
                if (paragraph.getAttributes() != null) {
                    saveOriginalStyle((String) paragraph.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE));
                    saveOriginalStart((String) paragraph.getAttributes().getAttribute(HTML.Attribute.START));
                }
                paragraph.applyListType(listTag, listStyleType, startValue);
            }
        }
    }

    @Override
    public final Collection<Operation> mergeWith(EditDocument document, Change operation, boolean initialEdit, Collection<Operation> stack) throws BadLocationException {
        // Merging applies only to another SetListTypeOperation of the same kind that is neither
        // detached nor locked; anything else goes to the superclass.
        if (operation instanceof SetListTypeOperation && isSameKind(operation) && !isDetached(operation) && !isLocked(operation))
            if (operation.getStartAffectedRange() <= getStartAffectedRange() && operation.getEndAffectedRange() >= getEndAffectedRange()) {
                // The incoming operation covers this whole range
                setStart(operation.getStartAffectedRange());
                setLength(operation.getEndAffectedRange() - operation.getStartAffectedRange());
                return Collections.singleton(this);
            } else {
                // When the incoming range only partly meets this one, one of them is clipped. E.g.
                // with this range at [10,20] and incoming at [5,15] in the overlapping-before
                // case, the incoming length becomes 10 - 5 = 5.
                final Collection result = resultsFor(operation);
                if (isOverlapsBefore(operation))
                    ((AbstractOperation) operation).setLength(getStartAffectedRange() - operation.getStartAffectedRange());
                else if (isOverlapsEnd(operation)) {
                    ((AbstractOperation) operation).setLength(operation.getEndAffectedRange() - getEndAffectedRange());
                    ((AbstractOperation) operation).setStart(getEndAffectedRange());
                } else {
                    // The remaining case treats the incoming range as lying inside this one.
                    if (operation.getEndAffectedRange() == getEndAffectedRange()) {
                        // Both end together, so clip this range before the incoming one
                        setLength(operation.getStartAffectedRange() - getStartAffectedRange());
                    } else {
                        // If both start together, no leading piece is split off. E.g. with this
                        // range at [10,30] and incoming at [15,20], the piece [10,15] is added to
                        // the results and this start moves to 20.
                        if (operation.getStartAffectedRange() != getStartAffectedRange())
                            result.add(splitRange(getStartAffectedRange(), operation.getStartAffectedRange()));
                        setStart(operation.getEndAffectedRange());
                    }
                }
                return result;
            }
        else
            return super.mergeWith(document, operation, initialEdit, stack);
    }

    @Override
    protected final Collection<Operation> transformOther(EditDocument document, Change basis, Collection<Operation> stack) throws BadLocationException {
        // Only an unlocked, attached RangeOperation basis is handled here; anything else goes to
        // the superclass.
        if (!isLocked(basis) && !isDetached(basis) && basis instanceof RangeOperation) {
            final Collection result = resultsFor(basis);
            final RangeOperation range = (RangeOperation) basis;

            // The basis is given this operation's saved tag, style and start.
            range.saveOriginalTag(savedTag());
            range.saveOriginalStyle(savedStyle());
            range.saveOriginalStart(savedStart());

            // If either range covers the other, this operation is dropped from the results and
            // only the basis remains.
            if (isCoveringChange(range) || isCoveredByChange(range)) {
                result.remove(this);
            } else if (isContained(range)) {
                // Move the start of this range to the end of the basis
                clipAfter(range);
            } else if (isDisjoint(range)) {
                // Clip this range at the start of the basis
                clipBefore(range);
            } else if (startsInside(range)) {
                // Split off the part after the basis and clip this range at the start of the basis
                result.add(splitRange(range.getEndAffectedRange(), getEndAffectedRange()));
                clipBefore(range);
            } else if (isOverlapsBefore(range)) {
                // Split off the part of the basis before this range and start this range after the basis
                final RangeOperation restOfList = range.splitRange(range.getStartAffectedRange(), getStartAffectedRange());
                range.setLength(range.getEndAffectedRange() - getStartAffectedRange());
                range.setStart(getStartAffectedRange());
                clipAfter(range);
                result.add(restOfList);
            } else if (isOverlapsEnd(range)) {
                // Split off the part of the basis after this range and clip this range at the start of the basis
                final RangeOperation restOfList = range.splitRange(getEndAffectedRange(), range.getEndAffectedRange());
                range.setLength(getEndAffectedRange() - range.getStartAffectedRange());
                clipBefore(range);
                result.add(restOfList);
            }

            return result;
        } else
            return super.transformOther(document, basis, stack);
    }

    private void clipBefore(RangeOperation operation2) {
        // Sets this range's length so it ends where the other one starts; with start 10 and the
        // other's start 15, the length is 5.
        setLength(operation2.getStartAffectedRange() - getStartAffectedRange());
    }

    private void clipAfter(RangeOperation operation2) {
        setStart(operation2.getEndAffectedRange());
    }

    @Override
    protected final RangeOperation splitRange(final int startOffset, final int endOffset) {
        // The piece keeps this operation's extent, target values and saved start, and link ties it
        // to this operation.
        final SetListTypeOperation result = new SetListTypeOperation(startOffset, endOffset, getExtent(), listTag, listStyleType, startValue);
        result.saveOriginalStart(savedStart());
        link(result);
        return result;
    }

    @Override
    final AttributesImpl getXmlAttributes() {
        AttributesImpl attributes = super.getXmlAttributes();
        // originalStartValue is written only when a start was saved.
        if (savedStart() != null) XmlWriter.addAttribute(attributes, "originalStartValue", savedStart());

        return attributes;
    }

    @Override
    public final String getDescription() {
        return Messages.getMessage(1521);
    }

    @Override
    public final String getTypeName() {
        return "setListType";
    }

    @Override
    public final String toString() {
        return "Set List Type (" + getStartAffectedRange() + ',' + getEndAffectedRange() + ')';
    }
}
