package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.MapAttributeSet;
import app.editor.XmlWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base of the tracked operations. An operation keeps its range as offsets; the manager hands every
 * new change to each tracked operation through mergeWith, which moves, grows, splits, absorbs or
 * drops it and returns what takes its place (see process for the order of the hooks).
 */
public abstract class AbstractOperation implements Change {

    /**
     * Start and end while the operation is anchored to the document (between reapply and
     * commit or finish); null otherwise.
     */
    protected Position[] ranges;
    /**
     * The start offset while not anchored. While ranges is set, the anchored start is read
     * instead.
     */
    private int start;
    private boolean applied;
    private int localId;
    private String author;
    private Date date;
    private Operation attachedTo;

    @Override
    public int getStartAffectedRange() {
        // While anchored, the position is read, so moves made by edits are seen.
        return ranges != null ? ranges[0].getOffset() : start;
    }

    @Override
    public abstract int getEndAffectedRange();

    @Override
    public abstract int getLengthDelta();

    protected void setStart(int start) {
        this.start = start;
    }

    protected abstract void setLength(int length);

    protected final void adjustLength(int delta) {
        // Example: a range from 10 to 15 with delta 3 gets length 8.
        setLength(getEndAffectedRange() - getStartAffectedRange() + delta);
    }

    @Override
    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    /**
     * Makes the change in the document; false when there was nothing to change.
     */
    public abstract boolean apply(EditDocument doc) throws BadLocationException;

    /**
     * The manager's way in: applies this change to the document.
     */
    public boolean applyTo(EditDocument doc) throws BadLocationException {
        return apply(doc);
    }

    public boolean redo(EditDocument doc) throws BadLocationException {
        return apply(doc);
    }

    /**
     * Takes the change back out of the document. A subclass overrides undo or reject.
     */
    @Override
    public void undo(EditDocument doc) throws BadLocationException {
        // undo and reject call each other. A subclass must override at least one, or the call
        // never ends.
        reject(doc);
    }

    public void reject(EditDocument doc) throws BadLocationException {
        undo(doc);
    }

    public void undoRemoval(EditDocument doc) throws BadLocationException {
        undo(doc);
    }

    /**
     * Anchors the current range to the document, so that it follows the edits made until commit.
     */
    public void reapply(EditDocument doc) throws BadLocationException {
        final int s = getStartAffectedRange();
        // The end is never placed before the start, so a negative length is anchored as empty.
        final int e = Math.max(s, getEndAffectedRange());
        ranges = new Position[] {doc.createPosition(s), doc.createPosition(e)};
    }

    /**
     * Called by the manager when the operation joins the tracked ones: takes its anchored range
     * back as offsets.
     */
    public void commit(EditDocument doc) throws BadLocationException {
        // commit and finish both release the anchor. An override keeps this only by calling super.
        release();
    }

    public void finish(EditDocument doc) throws BadLocationException {
        release();
    }

    private void release() {
        if (ranges != null) {
            // Both offsets are read before ranges is cleared. Example: anchored at 10 and 14, with
            // two characters typed at 12, gives start 10 and length 6.
            final int s = ranges[0].getOffset();
            final int e = ranges[1].getOffset();
            ranges = null;
            setStart(s);
            setLength(e - s);
        }
    }

    /**
     * Fits the range to an element of the document.
     */
    protected void finishElement(Element element) {
        setStart(element.getStartOffset());
        setLength(element.getEndOffset() - element.getStartOffset());
    }

    /**
     * Adjusts this tracked operation for a new change and returns the operations that take its
     * place: this one, the change when it stays on its own, and any pieces split off. The flag
     * says the change is a removal that swallows this operation.
     */
    public Collection<Operation> mergeWith(EditDocument doc, Change op, boolean swallowed, Collection<Operation> done) throws BadLocationException {
        if (!affect(doc, op)) {
            // An operation that is ended is dropped; only the change goes on.
            return Collections.<Operation>singleton(op);
        }
        return process(doc, op, swallowed, done);
    }

    /**
     * A change wholly before this operation moves it and one wholly after leaves it. Text inserted
     * into the range goes to adjustOnInsert, text removed from it to adjustOnRemove; a change that
     * leaves the length alone goes to adjustOnInsert when it is a new property change laid over
     * the range, and to adjustOnUpdate otherwise.
     */
    public Collection<Operation> process(EditDocument doc, Change change, boolean swallowed, Collection<Operation> done) throws BadLocationException {
        final int delta = change.getLengthDelta();
        final int cs = change.getStartAffectedRange();
        // For a removal this is the end of the text it took out, so a removal is compared by the
        // span it removed.
        final int ce = endOffsetOf(change);
        final int start = getStartAffectedRange();
        final int end = getEndAffectedRange();
        if (delta > 0) {
            // Text typed at the start of a range goes before it, unless the range takes it in: an
            // operation of the same kind and author, or a property change of the element there.
            final boolean takesIn = combinable(change) || this instanceof PropertySetOperation && start < end;
            if (cs < start || cs == start && !takesIn) {
                // Example: for a range from 10 to 15, three characters typed at 8 move the start
                // to 13.
                setStart(start + delta);
                return wrap(change);
            }
            // Typing at the end is taken in only by a combinable operation. Otherwise the range
            // stays and the change stands apart.
            if (cs > end || cs == end && !combinable(change)) {
                return wrap(change);
            }
            return adjustOnInsert(doc, change, done);
        }
        if (delta < 0) {
            // An empty range at the removal's end counts as touched, so it is not moved here.
            if (ce <= start && start != end || ce < start) {
                // Example: for a range from 10 to 15, removing 2 to 5 (delta -3) moves the start
                // to 7.
                setStart(start + delta);
                return wrap(change);
            }
            if (cs >= end && start != end || cs > end) {
                return wrap(change);
            }
            // The removal covers the whole range, so this operation is dropped and only the change
            // goes on.
            if (swallowed && cs <= start && ce >= end) {
                return Collections.<Operation>singleton(change);
            }
            return adjustOnRemove(doc, change, done);
        }
        // A change that keeps the length and only touches an edge stays apart unless it is
        // combinable.
        final boolean touches = ce == start || cs == end;
        if (ce < start || cs > end || touches && !combinable(change)) {
            return wrap(change);
        }
        return change instanceof PropertySetOperation ? adjustOnInsert(doc, change, done) : adjustOnUpdate(doc, change, done);
    }

    protected Collection<Operation> adjustOnInsert(EditDocument doc, Change other, Collection<Operation> done) throws BadLocationException {
        return transform(doc, other, done);
    }

    protected Collection<Operation> adjustOnRemove(EditDocument doc, Change other, Collection<Operation> done) throws BadLocationException {
        return transform(doc, other, done);
    }

    protected Collection<Operation> adjustOnUpdate(EditDocument doc, Change other, Collection<Operation> done) throws BadLocationException {
        return transform(doc, other, done);
    }

    /**
     * A change this operation can absorb is absorbed; any other one reshapes its range.
     */
    protected Collection<Operation> transform(EditDocument doc, Change op, Collection<Operation> done) throws BadLocationException {
        if (combine(doc, op)) {
            // The change records this operation as its owner and is not returned, so it is no
            // longer tracked on its own.
            op.attachTo(this);
            return Collections.<Operation>singleton(this);
        }
        return transformRange(doc, op, done);
    }

    /**
     * Cuts an overlapping applied removal out of the range, and splits the range where text is
     * inserted inside it, when this kind of operation can be split; other changes go to
     * transformOther.
     */
    protected Collection<Operation> transformRange(EditDocument doc, Change op, Collection<Operation> done) throws BadLocationException {
        final int delta = op.getLengthDelta();
        final int start = getStartAffectedRange();
        final int end = getEndAffectedRange();
        final int cs = op.getStartAffectedRange();
        if (delta < 0) {
            final int ce = endOffsetOf(op);
            // The overlap of the removal with the range; it is negative when they do not meet.
            // Example: for a range from 10 to 20 and a removal of 15 to 25, inside is 5, giving
            // start 10 and length 5.
            final int inside = Math.min(end, ce) - Math.max(start, cs);
            final int length = end - start - Math.max(0, inside);
            setStart(Math.min(start, cs));
            setLength(length);
            // A non-empty range that is wholly removed is dropped. An empty range survives.
            if (length <= 0 && end > start) {
                return Collections.<Operation>singleton(op);
            }
            return resultsFor(op);
        }
        // Property changes are not split by text typed inside them. They grow through
        // transformOther instead.
        if (delta > 0 && cs > start && cs < end && !(this instanceof PropertySetOperation)) {
            final Collection<Operation> pieces = split(doc, cs);
            // A single piece means this kind cannot be split, so the change falls to
            // transformOther.
            if (pieces.size() > 1) {
                final Collection<Operation> result = new ArrayList<Operation>(pieces);
                for (Operation piece : pieces) {
                    // Pieces after the cut shift by the inserted length; this operation keeps its
                    // start.
                    if (piece != this) ((AbstractOperation) piece).setStart(piece.getStartAffectedRange() + delta);
                }
                result.add(op);
                return result;
            }
        }
        return transformOther(doc, op, done);
    }

    protected Collection<Operation> transformOther(EditDocument doc, Change basis, Collection<Operation> done) throws BadLocationException {
        // An insertion before the end grows the range; one at or after the end leaves it as it is.
        if (basis.getLengthDelta() > 0 && basis.getStartAffectedRange() < getEndAffectedRange()) {
            adjustLength(basis.getLengthDelta());
        }
        return resultsFor(basis);
    }

    /**
     * False when the change ends this operation, which is then dropped.
     */
    public boolean affect(EditDocument doc, Operation other) {
        // By default no change ends an operation.
        return true;
    }

    /**
     * Absorbs a change of the same kind and author that touches or lies inside this range.
     */
    public boolean combine(EditDocument doc, Operation op) {
        if (!combinable(op)) return false;
        final int start = getStartAffectedRange();
        final int end = getEndAffectedRange();
        final int os = op.getStartAffectedRange();
        if (op.getLengthDelta() > 0) {
            // An insertion inside the range or at either edge grows the range by the inserted
            // length.
            if (os < start || os > end) return false;
            adjustLength(op.getLengthDelta());
            return true;
        }
        final int oe = endOffsetOf(op);
        // A removal is never absorbed. Any other change is absorbed when it overlaps or touches,
        // and the range becomes the union. Example: a range from 10 to 15 with a change from 13 to
        // 20 becomes 10 to 20.
        if (op.getLengthDelta() < 0 || oe < start || os > end) return false;
        setStart(Math.min(start, os));
        setLength(Math.max(end, oe) - getStartAffectedRange());
        return true;
    }

    private boolean combinable(Operation op) {
        // Same class, same applied state and same author, not this operation itself, and not
        // already absorbed into another.
        return op != this && op.getClass() == getClass() && op.isApplied() == isApplied() && sameAuthor(op)
                && !(op instanceof AbstractOperation && ((AbstractOperation) op).isAttached());
    }

    final boolean sameAuthor(Operation op) {
        // Two operations with no author count as having the same author.
        return author == null ? op.getAuthor() == null : author.equals(op.getAuthor());
    }

    public Collection<Operation> split(EditDocument doc, int offset) {
        // By default the operation cannot be split and stays one piece.
        return Collections.<Operation>singleton(this);
    }

    protected boolean containsOffset(int offset) {
        // Both ends are inclusive.
        return offset >= getStartAffectedRange() && offset <= getEndAffectedRange();
    }

    /**
     * The change lies inside this range, not touching its start.
     */
    protected final boolean isNested(Change op) {
        return op.getStartAffectedRange() > getStartAffectedRange() && endOffsetOf(op) <= getEndAffectedRange();
    }

    /**
     * The change starts where this range starts and ends inside it.
     */
    protected final boolean isAdjacent(Change op) {
        return op.getStartAffectedRange() == getStartAffectedRange() && endOffsetOf(op) <= getEndAffectedRange();
    }

    /**
     * The change was split off this operation or absorbed into it.
     */
    protected final boolean isRelated(Change op) {
        // A shared local id marks the pieces of one split (see link).
        return op != this && (op.getLocalId() == localId || op instanceof AbstractOperation && ((AbstractOperation) op).attachedTo == this);
    }

    /**
     * Where the other operation's text ends; an applied removal counts the text it took out.
     */
    protected static int endOffsetOf(Operation op) {
        // Example: a removal at 10 with delta -4 ends at 14. Other changes use their own end.
        return op.getLengthDelta() < 0 ? op.getStartAffectedRange() - op.getLengthDelta() : op.getEndAffectedRange();
    }

    /**
     * The other operation is a removal that covers this whole range.
     */
    protected final boolean isTrackable(Operation op) {
        // A removal that ends exactly at the range's end still counts.
        return op instanceof RemoveOperation && op.getStartAffectedRange() <= getStartAffectedRange() && endOffsetOf(op) >= getEndAffectedRange();
    }

    protected final boolean coversLine(Operation op) {
        // Uses the plain end as given, not endOffsetOf.
        return op.getStartAffectedRange() <= getStartAffectedRange() && op.getEndAffectedRange() >= getEndAffectedRange();
    }

    /**
     * The other operation starts inside this range and runs past its end.
     */
    protected final boolean spansBoundary(Operation op) {
        // A change starting at the range's start does not count; it has to start strictly inside.
        return op.getStartAffectedRange() > getStartAffectedRange() && op.getStartAffectedRange() < getEndAffectedRange()
                && op.getEndAffectedRange() > getEndAffectedRange();
    }

    protected final Collection<Operation> wrap(Operation op) {
        // This operation first, then the change; both stay tracked.
        final Collection<Operation> result = new ArrayList<Operation>(2);
        result.add(this);
        result.add(op);
        return result;
    }

    protected final Collection<Operation> passThrough(Change op) {
        return wrap(op);
    }

    protected final Collection<Operation> resultsFor(Change op) {
        return wrap(op);
    }

    @Override
    public void attachTo(Operation operation) {
        attachedTo = operation;
    }

    final boolean isAttached() {
        return attachedTo != null;
    }

    /**
     * Makes a piece split off this operation one change with it.
     */
    protected final void link(AbstractOperation piece) {
        // The piece shares the id, author and date, so it is written and treated as the same
        // change. It is not attached.
        piece.localId = localId;
        piece.author = author;
        piece.date = date;
    }

    @Override
    public int getLocalId() {
        return localId;
    }

    final void setLocalId(int localId) {
        this.localId = localId;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public boolean isUnderline() {
        return false;
    }

    @Override
    public boolean isStrikeThrough() {
        return false;
    }

    @Override
    public boolean isDottedUnderlinePainted() {
        return false;
    }

    @Override
    public String getDescription() {
        return getTypeName();
    }

    public String getTypeName() {
        return "change";
    }

    /**
     * The attributes of the change marker written into the document for this operation.
     */
    protected final AttributeSet styleOf(String type) {
        final MutableAttributeSet style = new MapAttributeSet();
        // The date is written as milliseconds since the epoch.
        style.addAttribute("changeid", String.valueOf(localId));
        style.addAttribute("type", type);
        // An unset author or date is left out rather than written empty.
        if (author != null) style.addAttribute("author", author);
        if (date != null) style.addAttribute("date", String.valueOf(date.getTime()));
        return style;
    }

    protected final String filterString(AttributeSet attributes) {
        return PropertySetOperation.formatAttributes(attributes);
    }

    AttributesImpl getXmlAttributes() {
        final AttributesImpl atts = new AttributesImpl();
        XmlWriter.addAttribute(atts, "id", String.valueOf(localId));
        // The current start and end, which are the anchored ones while ranges is set.
        XmlWriter.addAttribute(atts, "start", String.valueOf(getStartAffectedRange()));
        XmlWriter.addAttribute(atts, "end", String.valueOf(getEndAffectedRange()));
        XmlWriter.addAttribute(atts, "applied", String.valueOf(isApplied()));
        if (author != null) XmlWriter.addAttribute(atts, "author", author);
        if (date != null) XmlWriter.addAttribute(atts, "date", String.valueOf(date.getTime()));
        return atts;
    }

    public void writeTo(ContentHandler out) throws SAXException {
        // An empty element named by the type; all its data is in the attributes.
        XmlWriter.startElement(out, getTypeName(), getXmlAttributes());
        XmlWriter.endElement(out, getTypeName());
    }

    @Override
    public String toString() {
        return getTypeName() + '(' + getStartAffectedRange() + ',' + getEndAffectedRange() + ')';
    }
}
