/*
 * Every entry point (apply, removeOperation, accept, reject, insertRange) brackets its work with
 * begin and end inside try/finally. begin detaches the document's undo listeners and collects the
 * document's edits into one CompoundEdit. end adds a Snapshot-based edit of the tracked list and
 * posts the whole step to the detached listeners. begin and end must pair, because depth counts
 * the nesting and only the outermost pair swaps listeners and posts. Changes reach the tracked
 * operations through record, which rebuilds and re-sorts the operations list.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.OperationRunner;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Applies the changes of the document modifier and, while changes are tracked, keeps them as tracked
 * operations: insertions and property changes are made and marked, removals are only marked until
 * accepted. Every change is handed to each tracked operation (mergeWith), which moves, absorbs or
 * splits it. Each change reaches the document's undo listeners as one edit, which also puts the
 * tracked operations back on undo.
 */
public final class DefaultOperationManager implements OperationManager, ChangeApplier {

    /**
     * Colours are handed out in the order in which authors are first seen. The seventh author gets
     * the first colour again.
     */
    private static final Color[] COLORS = {
        new Color(0x1f5fbf), new Color(0xc0392b), new Color(0x1e8449), new Color(0x8e44ad), new Color(0xd35400), new Color(0x117a8b)
    };

    /**
     * record replaces this list with a new sorted list; it does not edit it in place. Snapshot
     * keeps the operations and their ranges so that undo can swap the list back.
     */
    private List<Operation> operations = new ArrayList<Operation>();
    private final Map<String, Color> colors = new HashMap<String, Color>();
    /**
     * Holds the "start,end" range each tracked removal had when its content was last recorded, for
     * example "10,17".
     */
    private final Map<Operation, String> recordedRanges = new HashMap<Operation, String>();
    private boolean trackChanges;
    private String author;
    /**
     * Ids start at 1 because stamp treats 0 as "no id yet".
     */
    private int nextId = 1;
    /**
     * The last document given to apply or insertRange. removeOperation has no document parameter
     * and relies on this field.
     */
    private EditDocument document;
    /**
     * Nesting count of begin calls. step and listeners are non-null only while it is above zero.
     */
    private int depth;
    private CompoundEdit step;
    private UndoableEditListener[] listeners;
    private final UndoableEditListener gatherer = new UndoableEditListener() {
        @Override
        public void undoableEditHappened(UndoableEditEvent e) {
            // This listener is registered only between the outermost begin and end, so step is
            // never null here.
            step.addEdit(e.getEdit());
        }
    };

    /**
     * Package-private; create is the public way to build one.
     */
    DefaultOperationManager(boolean trackChanges, String author) {
        this.trackChanges = trackChanges;
        this.author = author;
    }

    public static DefaultOperationManager create(EditorConfig config) {
        // Tracking is on only when a config is given and it enables tracking. The author is the
        // JVM's user.name property.
        return new DefaultOperationManager(config != null && config.isTrackChanges(), System.getProperty("user.name"));
    }

    @Override
    public void apply(EditDocument doc, Change change) throws BadLocationException {
        document = doc;
        // The change must be an AbstractOperation, or the cast throws.
        final AbstractOperation op = (AbstractOperation) change;
        // stamp fills only fields that are still unset, so a change applied again keeps its id,
        // author and date.
        stamp(op);
        // The snapshot taken here holds the tracked state before the change, for undo.
        final Snapshot before = begin(doc);
        try {
            // A removal that is tracked and not yet applied is only marked; its text stays in the
            // document.
            if (trackChanges && op instanceof RemoveOperation && !op.isApplied()) {
                trackRemoval(doc, (RemoveOperation) op);
            } else {
                final int length = doc.getLength();
                if (op.applyTo(doc)) {
                    record(doc, op, trackChanges);
                    // Catches document growth that the operation does not report. Example: length
                    // 100, reported delta 5, length afterwards 107 gives unaccounted 2. That edit
                    // is handed to the tracked operations but is never kept, since isTrackable
                    // rejects it.
                    final int unaccounted = doc.getLength() - length - op.getLengthDelta();
                    if (unaccounted != 0 && op.isApplied()) {
                        record(doc, new UntrackedEditOperation(op.getStartAffectedRange(), unaccounted), false);
                    }
                }
            }
        } finally {
            // end runs in finally, so the document gets its listeners back even when the change
            // throws.
            end(doc, before);
        }
    }

    /**
     * Starts one undoable step: the edits the document reports until end are gathered, to be
     * passed on as one edit together with the change of the tracked operations.
     */
    private Snapshot begin(EditDocument doc) {
        if (depth++ == 0) {
            step = new CompoundEdit();
            listeners = doc.getUndoableEditListeners();
            // Detached so each document edit reaches the listeners only once, inside the combined
            // step.
            for (UndoableEditListener listener : listeners) doc.removeUndoableEditListener(listener);
            doc.addUndoableEditListener(gatherer);
        }
        return new Snapshot();
    }

    private void end(EditDocument doc, Snapshot before) {
        // Inner calls return here; only the outermost end posts the step.
        if (--depth > 0) return;
        doc.removeUndoableEditListener(gatherer);
        for (UndoableEditListener listener : listeners) doc.addUndoableEditListener(listener);
        final UndoableEdit tracking = before.editTo(doc);
        if (tracking != null) step.addEdit(tracking);
        step.end();
        // A CompoundEdit is significant only when one of its edits is, so a step in which nothing
        // happened is not posted.
        if (step.isSignificant()) {
            final UndoableEditEvent event = new UndoableEditEvent(doc, step);
            for (UndoableEditListener listener : listeners) listener.undoableEditHappened(event);
        }
        step = null;
        listeners = null;
    }

    /**
     * A removal over the author's own insertions takes that text out; the rest of it is kept as a
     * tracked removal.
     */
    private void trackRemoval(EditDocument doc, RemoveOperation removal) throws BadLocationException {
        final int start = removal.getStartAffectedRange();
        int end = removal.getEndAffectedRange();
        // The insertion with the highest start is taken out first. Text further left therefore
        // keeps its offsets. end shrinks by what was cut, because the text after the cut moves
        // left. Example: removal 10..20 over own insertion 12..15 cuts 12..15, and end becomes 17.
        for (AnchoredOperation own = ownInsertion(start, end); own != null; own = ownInsertion(start, end)) {
            final int a = Math.max(start, own.getStartAffectedRange());
            final int b = Math.min(end, own.getEndAffectedRange());
            final RemoveOperation cut = new RemoveOperation(a, b, removal.getAttributeMap());
            stamp(cut);
            cut.applyTo(doc);
            record(doc, cut, false);
            end -= b - a;
        }
        // What is left (start to the reduced end) is kept as a tracked removal. A removal lying
        // wholly over own insertions leaves nothing to track.
        if (start < end) {
            removal.setLength(end - start);
            record(doc, removal, true);
        }
        repaint(doc, start, end);
    }

    private AnchoredOperation ownInsertion(int start, int end) {
        AnchoredOperation found = null;
        for (Operation op : operations) {
            // Compares authors in a null-safe way and tests half-open ranges for overlap. Of the
            // matches, it keeps the one that starts last.
            if (op instanceof AnchoredOperation && op.isApplied() && (author == null ? op.getAuthor() == null : author.equals(op.getAuthor()))
                    && op.getStartAffectedRange() < end && op.getEndAffectedRange() > start
                    && (found == null || op.getStartAffectedRange() > found.getStartAffectedRange())) {
                found = (AnchoredOperation) op;
            }
        }
        return found;
    }

    /**
     * Hands the change to every tracked operation and keeps it as one of them when asked and
     * nothing absorbed it.
     */
    private void record(EditDocument doc, AbstractOperation op, boolean keep) throws BadLocationException {
        // With nothing tracked and nothing to keep, there is no operation to hand the change to.
        if (operations.isEmpty() && !keep) return;
        keep = keep && isTrackable(op);
        final List<Operation> result = new ArrayList<Operation>();
        for (Operation existing : operations) {
            // Each existing operation returns the operations it becomes after merging, which can
            // include the new op. result is passed in so the merge can see what has been gathered
            // so far.
            final Collection<Operation> merged = ((AbstractOperation) existing).mergeWith(doc, op, OperationRunner.canMerge(op, existing), result);
            boolean kept = false;
            for (Operation o : merged) {
                if (o == op) kept = true;
                else if (!result.contains(o)) result.add(o);
            }
            // If any existing operation leaves op out of its result, op was absorbed and is not
            // kept on its own.
            if (!kept) keep = false;
        }
        if (keep) {
            op.reapply(doc);
            op.commit(doc);
            result.add(op);
        }
        final List<Operation> visible = new ArrayList<Operation>();
        for (Operation o : result) {
            // Operations left with an empty range are dropped, except applied removals.
            if (o.getEndAffectedRange() > o.getStartAffectedRange() || o instanceof RemoveOperation && o.isApplied()) visible.add(o);
        }
        Collections.sort(visible, OperationOrder.COMPARATOR);
        operations = visible;
        recordRemovedContent(doc);
        repaint(doc, op.getStartAffectedRange(), Math.max(op.getEndAffectedRange(), AbstractOperation.endOffsetOf(op)));
    }

    /**
     * Tracked removals keep the content they cover, for writing them out, as it is when they are
     * made or change their range.
     */
    private void recordRemovedContent(EditDocument doc) throws BadLocationException {
        for (Operation op : operations) {
            if (op instanceof RemoveOperation && !op.isApplied()) {
                final RemoveOperation removal = (RemoveOperation) op;
                final String range = op.getStartAffectedRange() + "," + op.getEndAffectedRange();
                // Content is recorded again only when there is none yet or the removal's range has
                // changed since it was last recorded.
                if (removal.removedContent == null || !range.equals(recordedRanges.get(removal))) {
                    removal.removedContent = new SaxEventRecorder(removal.getAttributeMap());
                    removal.recordContent(doc, removal.removedContent);
                    recordedRanges.put(removal, range);
                }
            }
        }
        // Drops stored ranges of removals that are no longer tracked.
        recordedRanges.keySet().retainAll(operations);
    }

    private static boolean isTrackable(Operation op) {
        if (op instanceof UntrackedEditOperation) return false;
        // An applied removal has already taken its text out, so only a pending one is tracked.
        if (op instanceof RemoveOperation) return !op.isApplied();
        return true;
    }

    private void stamp(AbstractOperation op) {
        if (op.getLocalId() == 0) op.setLocalId(nextId++);
        if (op.getAuthor() == null) op.setAuthor(author);
        if (op.getDate() == null) op.setDate(new Date());
    }

    @Override
    public void removeOperation(Change change) {
        if (change == null) return;
        // With no document seen yet, nothing was applied, so the operation is only dropped from
        // the list and no undo step is made.
        if (document == null) {
            operations.remove(change);
            return;
        }
        final Snapshot before = begin(document);
        try {
            operations.remove(change);
            if (change instanceof RemoveOperation && !change.isApplied()) {
                // A removal held back for tracking is carried out when it is not to be tracked.
                final RemoveOperation removal = (RemoveOperation) change;
                removal.applyTo(document);
                record(document, removal, false);
            }
        } catch (BadLocationException e) {
            // The interface method cannot throw BadLocationException, so it is wrapped.
            throw new IllegalStateException(e);
        } finally {
            end(document, before);
        }
        repaint(document, change.getStartAffectedRange(), change.getEndAffectedRange());
    }

    @Override
    public void accept(Change change, EditDocument doc) throws BadLocationException {
        // A change that is not tracked is ignored.
        if (!operations.contains(change)) return;
        final Snapshot before = begin(doc);
        try {
            operations.remove(change);
            // Accepting a pending removal takes its text out as an untracked edit. Any other
            // accepted change stays in the document and is no longer tracked.
            if (change instanceof RemoveOperation && !change.isApplied()) {
                ((RemoveOperation) change).applyTo(doc);
                record(doc, (RemoveOperation) change, false);
            }
        } finally {
            end(doc, before);
        }
        repaint(doc, change.getStartAffectedRange(), change.getEndAffectedRange());
    }

    @Override
    public void reject(Change change, EditDocument doc) throws BadLocationException {
        if (!operations.contains(change)) return;
        final Snapshot before = begin(doc);
        try {
            operations.remove(change);
            // Rejecting a pending removal only drops its mark. Any other change is reverted, and
            // any change in length is handed to the remaining operations as an untracked edit at
            // the change's start.
            if (!(change instanceof RemoveOperation && !change.isApplied())) {
                final int start = change.getStartAffectedRange();
                final int length = doc.getLength();
                ((AbstractOperation) change).reject(doc);
                if (doc.getLength() != length) record(doc, new UntrackedEditOperation(start, doc.getLength() - length), false);
            }
        } finally {
            end(doc, before);
        }
        repaint(doc, change.getStartAffectedRange(), change.getEndAffectedRange());
    }

    /**
     * The tracked operation found at start to end, or null.
     */
    public Change findOperation(EditDocument doc, int start, int end) {
        for (Operation op : operations) {
            // Returns the first operation in sorted order whose start lies within start..end, both
            // ends included. Its end is not checked.
            if (op.getStartAffectedRange() >= start && op.getStartAffectedRange() <= end) return (Change) op;
        }
        return null;
    }

    /**
     * Forgets the tracked operations lying within start to end, whose text was taken out.
     */
    public void removeRange(EditDocument doc, int start, int end) {
        final List<Operation> kept = new ArrayList<Operation>();
        for (Operation op : operations) {
            // Only operations lying wholly within start..end are dropped.
            if (op.getStartAffectedRange() < start || op.getEndAffectedRange() > end) kept.add(op);
        }
        operations = kept;
        repaint(doc, start, end);
    }

    /**
     * Operations that ended at from now end at to.
     */
    public void adjustRange(EditDocument doc, int from, int to) {
        for (Operation op : operations) {
            // Only operations ending exactly at from change. For example, an operation at 4..10
            // with from 10 and to 13 gets length 9.
            if (op.getEndAffectedRange() == from) ((AbstractOperation) op).setLength(to - op.getStartAffectedRange());
        }
        repaint(doc, from, to);
    }

    /**
     * Text from start to end was put into the document directly; it is tracked as inserted.
     */
    public void insertRange(EditDocument doc, int start, int end) throws BadLocationException {
        document = doc;
        final Snapshot before = begin(doc);
        try {
            // Reading the text throws BadLocationException when start..end lies outside the
            // document.
            final TextOperation inserted = new TextOperation(start, null, doc.getText(start, end - start));
            // The text is already in the document, so the operation is marked applied instead of
            // being applied.
            inserted.setApplied(true);
            stamp(inserted);
            record(doc, inserted, trackChanges);
        } finally {
            end(doc, before);
        }
    }

    @Override
    public Collection<Operation> getOperationsToRenderInRange(int start, int end) {
        final List<Operation> result = new ArrayList<Operation>();
        for (Operation op : operations) {
            final int os = op.getStartAffectedRange();
            final int oe = op.getEndAffectedRange();
            // A caret (start == end) matches operations whose half-open range holds it. A
            // selection matches operations that overlap it. Operations with an empty range are
            // never returned.
            if (oe > os && (start == end ? os <= start && start < oe : os < end && oe > start)) result.add(op);
        }
        return result;
    }

    @Override
    public Color getColorForUser(Operation operation) {
        // String.valueOf maps a null author to the key "null", so all authorless operations share
        // one colour.
        final String name = String.valueOf(operation.getAuthor());
        Color color = colors.get(name);
        if (color == null) {
            color = COLORS[colors.size() % COLORS.length];
            colors.put(name, color);
        }
        return color;
    }

    @Override
    public String excludeRemovedWords(int position, String input) {
        // Example: position 5, input "abcd", and a pending removal over 6..8. The characters at 6
        // and 7 are dropped, giving "ad".
        final StringBuilder result = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            if (!isRemoved(position + i)) result.append(input.charAt(i));
        }
        return result.toString();
    }

    private boolean isRemoved(int offset) {
        for (Operation op : operations) {
            if (op.isStrikeThrough() && !op.isApplied() && op.getStartAffectedRange() <= offset && offset < op.getEndAffectedRange()) return true;
        }
        return false;
    }

    @Override
    public List<Operation> getOperations() {
        // Callers get an unmodifiable copy, so later changes to the tracked list do not show
        // through.
        return Collections.unmodifiableList(new ArrayList<Operation>(operations));
    }

    @Override
    public boolean isTrackingChanges() {
        return trackChanges;
    }

    @Override
    public void setTrackingChanges(boolean trackChanges) {
        this.trackChanges = trackChanges;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    private static void repaint(EditDocument doc, int start, int end) {
        // The range is clamped so that 0 <= s <= e <= document length.
        final int s = Math.max(0, Math.min(start, doc.getLength()));
        final int e = Math.max(s, Math.min(end, doc.getLength()));
        // The event carries no element changes; ending it and firing changedUpdate lets views
        // repaint the range.
        final AbstractDocument.DefaultDocumentEvent event = doc.new DefaultDocumentEvent(s, e - s, DocumentEvent.EventType.CHANGE);
        event.end();
        doc.fireChangedUpdate(event);
    }

    /**
     * The tracked operations and their ranges at one moment; posted with the state after a change
     * as an undoable edit, so that undo and redo put the tracking back with the text.
     */
    private final class Snapshot {

        /**
         * Each entry holds the operation, its start, its length and its applied flag.
         */
        private final List<Object[]> entries = new ArrayList<Object[]>();

        Snapshot() {
            for (Operation op : operations) {
                entries.add(new Object[] {op, op.getStartAffectedRange(), op.getEndAffectedRange() - op.getStartAffectedRange(), op.isApplied()});
            }
        }

        /**
         * Puts back ranges and applied flags. The tracked list becomes exactly the operations in
         * this snapshot, so operations created later drop out.
         */
        void restore(EditDocument doc) {
            final List<Operation> restored = new ArrayList<Operation>();
            for (Object[] entry : entries) {
                final AbstractOperation op = (AbstractOperation) entry[0];
                op.setApplied((Boolean) entry[3]);
                op.setStart((Integer) entry[1]);
                op.setLength((Integer) entry[2]);
                restored.add(op);
            }
            operations = restored;
            repaint(doc, 0, doc.getLength());
        }

        boolean isEmpty() {
            return entries.isEmpty();
        }

        /**
         * The edit that takes the tracked operations from this state to the present one and back,
         * or null when there are none either way.
         */
        UndoableEdit editTo(final EditDocument doc) {
            final Snapshot after = new Snapshot();
            // When no operations were tracked before or after, end adds no tracking edit.
            if (isEmpty() && after.isEmpty()) return null;
            final Snapshot before = this;
            return new AbstractUndoableEdit() {
                @Override
                public void undo() {
                    // super.undo throws CannotUndoException when the edit cannot be undone, before
                    // anything is restored.
                    super.undo();
                    before.restore(doc);
                }

                @Override
                public void redo() {
                    super.redo();
                    after.restore(doc);
                }
            };
        }
    }
}
