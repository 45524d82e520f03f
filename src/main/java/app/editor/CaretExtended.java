package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * The editor's caret: a text selection that can also hold whole elements (picked by event 208) or
 * a block of table cells (a selection running from one cell into another of the same table).
 */
public class CaretExtended extends DefaultCaret {

    /** Event that asks the caret to select the element it carries. */
    private static final int SELECT_ELEMENT = 208;

    private final DocumentModifier modifier;
    /** Elements or cells picked as a whole; they count while the selection still spans them. */
    private List<Element> picked = Collections.emptyList();
    /**
     * The bias of the last setDot or moveDot. currentElement reads it to decide whether to use the
     * leaf before the dot.
     */
    private Position.Bias bias = Position.Bias.Forward;
    /** Offset a step started from, or -1; the next setDot takes its bias from the direction. */
    private int stepFrom = -1;
    /**
     * Records whether the last state change showed an element or cell selection, so the repaint
     * also happens when that selection goes away.
     */
    private boolean extendedShown;

    /**
     * The text range is painted only while no element or cell selection is shown; those are
     * painted by the pane's highlighter.
     */
    private final Highlighter.HighlightPainter selectionPainter = new LayeredHighlighter.LayerPainter() {
        // A null colour makes this painter use the component's selection colour.
        private final LayeredHighlighter.LayerPainter text = new DefaultHighlighter.DefaultHighlightPainter(null);

        @Override
        public void paint(final Graphics g, final int p0, final int p1, final Shape bounds, final JTextComponent c) {
            if (!hasExtendedSelection()) {
                text.paint(g, p0, p1, bounds, c);
            }
        }

        @Override
        public Shape paintLayer(final Graphics g, final int p0, final int p1, final Shape viewBounds,
                                final JTextComponent c, final View view) {
            // While an extended selection is shown, the range is reported as covered but nothing
            // is painted.
            return hasExtendedSelection() ? viewBounds.getBounds() : text.paintLayer(g, p0, p1, viewBounds, c, view);
        }
    };

    private CaretExtended(final DocumentModifier modifier) {
        this.modifier = modifier;
    }

    /**
     * The caret listens on the event source for element selections; the context and the platform
     * descriptor are not needed by the caret itself.
     */
    public static CaretExtended create(final EditorContext context, final DocumentModifier modifier,
                                       final EditorEventSource eventSource, final Editor editor) {
        final CaretExtended caret = new CaretExtended(modifier);
        eventSource.addListener(new EventListener() {
            @Override
            public void raiseEvent(final TextEvent event) {
                // Only event 208 with an Element payload selects. All other events and payloads
                // are ignored.
                if (event.getActionCommand() == SELECT_ELEMENT && event.getExtraObject() instanceof Element) {
                    caret.selectElement((Element) event.getExtraObject());
                }
            }
        });
        return caret;
    }

    /** A saved caret: dot and mark follow later edits, picked elements are kept while attached. */
    public static final class Snapshot {
        private final Position dot;
        private final Position mark;
        private final Position.Bias bias;
        private final List<Element> picked;

        private Snapshot(final Position dot, final Position mark, final Position.Bias bias, final List<Element> picked) {
            this.dot = dot;
            this.mark = mark;
            this.bias = bias;
            this.picked = picked;
        }
    }

    public final Snapshot getSnapshot() {
        // The positions come from the document, so they follow later inserts and removals. The
        // picked list is shared, not copied; this class only ever replaces picked and never
        // changes it in place.
        return new Snapshot(position(getDot()), position(getMark()), bias, picked);
    }

    public final void restoreSnapshot(final Snapshot snapshot) {
        final JTextComponent c = getComponent();
        if (c == null) {
            return;
        }
        // A fixed-offset fallback position does not follow edits, so both offsets are clamped to
        // the current length.
        final int length = c.getDocument().getLength();
        final List<Element> kept = new ArrayList<Element>();
        for (final Element element : snapshot.picked) {
            // Elements that the edit removed or replaced are dropped, so pickedSpanned cannot
            // match stale elements.
            if (isAttached(c.getDocument(), element)) {
                kept.add(element);
            }
        }
        // picked is set before the caret moves, so the state change fired by setDot already sees
        // the restored picks.
        picked = kept;
        // Mark first, then dot: setDot places both at the old mark, and moveDot extends to the old
        // dot, which keeps the selection's direction.
        setDot(Math.min(snapshot.mark.getOffset(), length), snapshot.bias);
        moveDot(Math.min(snapshot.dot.getOffset(), length), snapshot.bias);
    }

    /**
     * Runs the edit and puts the selection back afterwards, so an edit made cell by cell leaves
     * the cells selected.
     */
    public final <E extends Throwable> void execute(final ThrowingRunnable<E> edit) throws E {
        final Snapshot snapshot = getSnapshot();
        try {
            edit.run();
        } finally {
            // This runs in finally, so a failing edit still gets its selection back before the
            // exception propagates.
            restoreSnapshot(snapshot);
        }
    }

    @Override
    public void setDot(final int dot, final Position.Bias dotBias) {
        Position.Bias b = dotBias;
        // A pending step overrides the given bias exactly once. Example: setPreviousOffset(10)
        // followed by setDot(9) gives Backward; followed by setDot(11) it gives Forward.
        if (stepFrom >= 0) {
            // a step that came from the right leaves the caret after the element on its left
            b = stepFrom > dot ? Position.Bias.Backward : Position.Bias.Forward;
            stepFrom = -1;
        }
        // Recorded before super.setDot, because the listeners it notifies may read getBias.
        bias = b;
        super.setDot(dot, b);
    }

    @Override
    public void moveDot(final int dot, final Position.Bias dotBias) {
        bias = dotBias;
        super.moveDot(dot, dotBias);
    }

    public final Position.Bias getBias() {
        return bias;
    }

    public final void setPreviousOffset(final int offset) {
        stepFrom = offset;
    }

    /**
     * Keeps the document's editable override in step with the selection and repaints the whole
     * pane while an element or cell selection comes or goes.
     */
    @Override
    protected void fireStateChanged() {
        final JTextComponent c = getComponent();
        if (c != null && c.getDocument() instanceof EditDocument) {
            // Every caret change sets the override back to false, so an override lasts only until
            // the caret next changes.
            modifier.setOverrideContentEditable(false);
        }
        final boolean shown = hasExtendedSelection();
        // Repaints when an extended selection is shown now or was shown before, so both its
        // appearance and its removal get drawn.
        if (c != null && (shown || extendedShown)) {
            c.repaint();
        }
        extendedShown = shown;
        super.fireStateChanged();
    }

    @Override
    protected Highlighter.HighlightPainter getSelectionPainter() {
        return selectionPainter;
    }

    /** Repaints the caret where its dot now lies, e.g. after the text moved under it. */
    public final void refreshCaret() {
        final JTextComponent c = getComponent();
        if (c == null) {
            return;
        }
        try {
            // modelToView2D can return null before the pane is laid out. Nothing is damaged in
            // that case.
            final Rectangle2D r = c.modelToView2D(getDot());
            if (r != null) {
                damage(r.getBounds());
            }
        } catch (BadLocationException e) {
            // An offset outside the document repaints the whole pane instead.
            c.repaint();
        }
    }

    public final void selectElement(final Element element) {
        final JTextComponent c = getComponent();
        if (c == null || element == null) {
            return;
        }
        // picked is set before the dot moves, so the resulting state change already counts as an
        // element selection.
        picked = Collections.singletonList(element);
        setDot(element.getStartOffset());
        // The end is clamped because an element's end offset can be one past the document length.
        moveDot(Math.min(element.getEndOffset(), c.getDocument().getLength()));
    }

    /** Selects the given cells as a block, from the first to the last in the document. */
    public final void setCellSelection(final Collection<Element> cells) {
        final JTextComponent c = getComponent();
        if (c == null || cells.isEmpty()) {
            return;
        }
        final List<Element> sorted = new ArrayList<Element>(cells);
        Collections.sort(sorted, new Comparator<Element>() {
            @Override
            public int compare(final Element a, final Element b) {
                // Offsets are never negative, so this difference cannot overflow.
                return a.getStartOffset() - b.getStartOffset();
            }
        });
        // picked is set before the caret moves, for the same reason as in selectElement.
        picked = sorted;
        // The mark at the end, the dot at the first cell's start: the caret stays inside the cells.
        setDot(Math.min(sorted.get(sorted.size() - 1).getEndOffset(), c.getDocument().getLength()));
        moveDot(sorted.get(0).getStartOffset());
    }

    /** Selects the content of the body as text. */
    public final void selectBody() {
        final JTextComponent c = getComponent();
        final Element body = findBody(c.getDocument());
        // If no child of the root is a body, nothing changes.
        if (body != null) {
            setDot(body.getStartOffset());
            moveDot(Math.min(body.getEndOffset(), c.getDocument().getLength()));
        }
    }

    public final void collapseSelection() {
        // setDot on the current dot drops the mark. picked is left as it is, but it no longer
        // spans the selection and so stops counting.
        setDot(getDot());
    }

    public final int getMarkStart() {
        return Math.min(getDot(), getMark());
    }

    public final int getMarkEnd() {
        return Math.max(getDot(), getMark());
    }

    public final boolean hasSelection() {
        return getDot() != getMark() || hasExtendedSelection();
    }

    public final boolean hasExtendedSelection() {
        return isElementSelectionMode() || isTableSelection();
    }

    /** True while whole elements (not cells) are selected. */
    public final boolean isElementSelectionMode() {
        // Picked elements count only while the selection covers exactly their range, so any other
        // caret move drops them implicitly.
        return !pickedSpanned().isEmpty() && !pickedAreCells();
    }

    /** On: the element at the caret is selected whole; off: the selection stays as text. */
    public final void setSelectionMode(final boolean elements) {
        if (elements) {
            selectElement(currentElement());
        } else {
            picked = Collections.emptyList();
            // Clearing picked moves no caret, so the state change is fired here to repaint and
            // notify listeners.
            fireStateChanged();
        }
    }

    public final boolean isTableSelection() {
        return !cellSelection().isEmpty();
    }

    public final boolean isSingleCellSelection() {
        return cellSelection().size() == 1;
    }

    /** True when one table is selected as a whole. */
    public final boolean isTableSelected() {
        final List<Element> elements = pickedSpanned();
        return elements.size() == 1 && !pickedAreCells() && tagOf(elements.get(0)) == HTML.Tag.TABLE;
    }

    /**
     * The cells of a cell selection; otherwise the cells the selection runs through, or the cell
     * around a bare caret.
     */
    public final List<Element> getSelectedCells() {
        final List<Element> cells = cellSelection();
        if (!cells.isEmpty()) {
            return new ArrayList<Element>(cells);
        }
        final List<Element> result = new ArrayList<Element>();
        final Document doc = getComponent().getDocument();
        final int end = getMarkEnd();
        int pos = getMarkStart();
        // Walks paragraph by paragraph from the selection start. A bare caret still yields the
        // cell around it, and the list is empty outside tables.
        while (true) {
            final Element paragraph = paragraphAt(doc, pos);
            final Element cell = cellOf(paragraph);
            if (cell != null && !result.contains(cell)) {
                result.add(cell);
            }
            // The second test stops at the final paragraph, whose end lies past the document
            // length.
            if (paragraph.getEndOffset() >= end || paragraph.getEndOffset() > doc.getLength()) {
                return result;
            }
            pos = paragraph.getEndOffset();
        }
    }

    /** Table elements selected whole (a table, rows or cells), or null when there are none. */
    public final List<Element> getSelectedCellElements() {
        final List<Element> elements = pickedSpanned();
        if (elements.isEmpty()) {
            return null;
        }
        for (final Element element : elements) {
            // A single element that is not a table part makes the whole result null, never a
            // partial list.
            if (!isBoundary(element)) {
                return null;
            }
        }
        return new ArrayList<Element>(elements);
    }

    /**
     * The elements selected whole; in a cell selection the leaves of the cells; otherwise the
     * leaves from the selection start up to the one at the selection end. A new list each call.
     */
    public final List<Element> getSelectedElements() {
        final List<Element> elements = pickedSpanned();
        if (!elements.isEmpty() && !pickedAreCells()) {
            return new ArrayList<Element>(elements);
        }
        final StyledDocument doc = (StyledDocument) getComponent().getDocument();
        final List<Element> result = new ArrayList<Element>();
        final List<Element> cells = cellSelection();
        if (!cells.isEmpty()) {
            for (final Element cell : cells) {
                // Collects every leaf of every cell, in cell order.
                for (int pos = cell.getStartOffset(); pos < cell.getEndOffset(); ) {
                    final Element leaf = doc.getCharacterElement(pos);
                    result.add(leaf);
                    pos = leaf.getEndOffset();
                }
            }
            return result;
        }
        final int end = getMarkEnd();
        int pos = getMarkStart();
        // Because this is a do-while, even an empty selection yields the leaf at the caret. The
        // leaf starting exactly at the selection end is included.
        do {
            final Element leaf = doc.getCharacterElement(pos);
            result.add(leaf);
            pos = leaf.getEndOffset();
        } while (pos <= end && pos <= doc.getLength());
        return result;
    }

    public final Element getStartElement() {
        final List<Element> elements = pickedSpanned();
        if (!elements.isEmpty()) {
            return elements.get(0);
        }
        return ((StyledDocument) getComponent().getDocument()).getCharacterElement(getMarkStart());
    }

    public final Element getEndElement() {
        final List<Element> elements = pickedSpanned();
        if (!elements.isEmpty()) {
            return elements.get(elements.size() - 1);
        }
        // The selection end is exclusive. Example: a selection from 4 to 7 gives the leaf at 6.
        final int end = getMarkEnd() > getMarkStart() ? getMarkEnd() - 1 : getMarkEnd();
        return ((StyledDocument) getComponent().getDocument()).getCharacterElement(end);
    }

    /**
     * The element selected whole, else the leaf at the dot (the one before it with a backward
     * bias, or at the end of a selection made rightwards, e.g. Shift+Right over an image).
     */
    public final Element currentElement() {
        final List<Element> elements = pickedSpanned();
        if (!elements.isEmpty() && !pickedAreCells()) {
            return elements.get(0);
        }
        final int dot = getDot();
        // Example: after Shift+Right from 4, the mark is 4 and the dot is 5, so the leaf at 4 is
        // used. At offset 0 there is no earlier leaf, so the leaf at 0 is used.
        final int offset = (bias == Position.Bias.Backward || getMark() < dot) && dot > 0 ? dot - 1 : dot;
        return ((StyledDocument) getComponent().getDocument()).getCharacterElement(offset);
    }

    /** The cell around the dot, or null. */
    public final Element getCellElement() {
        return cellOf(paragraphAt(getComponent().getDocument(), getDot()));
    }

    /** The row around the dot, or null. */
    public final Element getRowElement() {
        final Element cell = getCellElement();
        return cell == null ? null : cell.getParentElement();
    }

    /** The text of the selection; of each element or cell for an element or cell selection. */
    public final String getSelectionText() {
        final Document doc = getComponent().getDocument();
        // A table selection uses the cells' text and an element selection uses the elements' text.
        // Otherwise the plain text between mark and dot is used.
        final List<Element> parts = hasExtendedSelection()
                ? (isTableSelection() ? cellSelection() : pickedSpanned())
                : Collections.<Element>emptyList();
        try {
            if (parts.isEmpty()) {
                return doc.getText(getMarkStart(), getMarkEnd() - getMarkStart());
            }
            final StringBuilder text = new StringBuilder();
            for (final Element part : parts) {
                final int end = Math.min(part.getEndOffset(), doc.getLength());
                text.append(doc.getText(part.getStartOffset(), end - part.getStartOffset()));
            }
            return text.toString();
        } catch (BadLocationException e) {
            // An out-of-range offset yields empty text instead of an exception.
            return "";
        }
    }

    /** True when the element's content may be edited (the pane is editable, no contenteditable=false). */
    public final boolean canEdit(final Element element) {
        final JTextComponent c = getComponent();
        // The instanceof test comes before the cast, so any other document type gives false.
        return c != null && c.isEditable() && c.getDocument() instanceof EditDocument
                && ContentEditables.isEditable((EditDocument) c.getDocument(), element.getStartOffset());
    }

    /** Keeps a paragraph the modifier inserted for the caret, since text is now typed into it. */
    public final void resetPendingState() {
        if (modifier instanceof OperationDocumentModifier) {
            ((OperationDocumentModifier) modifier).clearPendingElement();
        }
    }

    /** Whether the selection is painted. */
    public final boolean hasFlag() {
        return isSelectionVisible();
    }

    /** Sets when the caret follows document changes (a DefaultCaret update policy). */
    public final void setMode(final int updatePolicy) {
        setUpdatePolicy(updatePolicy);
    }

    /** Hides the caret before focus settles on its new owner. */
    public final void reset() {
        setVisible(false);
    }

    /**
     * Shows the caret when its own pane has focus; the selection stays painted unless another
     * text component took the focus.
     */
    public final void updateFor(final Component owner) {
        final JTextComponent c = getComponent();
        if (owner == c) {
            // The caret is visible only in an editable pane, but the selection is shown either
            // way.
            setVisible(c.isEditable());
            setSelectionVisible(true);
        } else {
            // When focus moves to a component that is not a text component, such as a toolbar
            // button, the selection stays painted.
            setSelectionVisible(!(owner instanceof JTextComponent));
        }
    }

    /** Elements where the caret stops at the edge of a table part: table, row and cell. */
    public static boolean isBoundary(final Element element) {
        final Object tag = tagOf(element);
        return tag == HTML.Tag.TABLE || tag == HTML.Tag.TR || tag == HTML.Tag.TD || tag == HTML.Tag.TH;
    }

    /** The picked elements while the selection still spans them, else empty. */
    private List<Element> pickedSpanned() {
        final JTextComponent c = getComponent();
        if (picked.isEmpty() || c == null) {
            return Collections.emptyList();
        }
        final int length = c.getDocument().getLength();
        final int start = picked.get(0).getStartOffset();
        final int end = Math.min(picked.get(picked.size() - 1).getEndOffset(), length);
        // Example: picked cells covering offsets 10 to 40 count only while the selection is
        // exactly 10 to 40.
        return getMarkStart() == start && getMarkEnd() == end ? picked : Collections.<Element>emptyList();
    }

    private boolean pickedAreCells() {
        for (final Element element : picked) {
            if (!isCell(element)) {
                return false;
            }
        }
        // An empty list gives true. Every caller first checks that pickedSpanned is not empty.
        return true;
    }

    /**
     * Picked cells; else, when mark and dot lie in two cells of one table, the cells of the rows
     * and columns between them (by index, spans not counted).
     */
    private List<Element> cellSelection() {
        final List<Element> elements = pickedSpanned();
        if (!elements.isEmpty()) {
            return pickedAreCells() ? elements : Collections.<Element>emptyList();
        }
        final JTextComponent c = getComponent();
        if (c == null || getDot() == getMark()) {
            return Collections.emptyList();
        }
        final Element from = cellOf(paragraphAt(c.getDocument(), getMark()));
        final Element to = cellOf(paragraphAt(c.getDocument(), getDot()));
        // Mark and dot must lie in two different cells of the same table; otherwise there is no
        // block.
        if (from == null || to == null || from == to || tableOf(from) != tableOf(to) || tableOf(from) == null) {
            return Collections.emptyList();
        }
        final List<Element> rows = new ArrayList<Element>();
        collectRows(tableOf(from), rows);
        // Example: a mark in row 0, column 2 and a dot in row 2, column 1 select columns 1 to 2 of
        // rows 0 to 2, which is six cells. A row that is not found gives -1, and the r >= 0 test
        // then selects nothing.
        final int r1 = rows.indexOf(from.getParentElement());
        final int r2 = rows.indexOf(to.getParentElement());
        final int c1 = cellIndex(from);
        final int c2 = cellIndex(to);
        final List<Element> cells = new ArrayList<Element>();
        for (int r = Math.min(r1, r2); r <= Math.max(r1, r2) && r >= 0; r++) {
            final Element row = rows.get(r);
            int index = 0;
            for (int i = 0; i < row.getElementCount(); i++) {
                final Element cell = row.getElement(i);
                if (isCell(cell)) {
                    if (index >= Math.min(c1, c2) && index <= Math.max(c1, c2)) {
                        cells.add(cell);
                    }
                    index++;
                }
            }
        }
        return cells;
    }

    /** The rows of the table in document order, leaving out those of nested tables. */
    private static void collectRows(final Element element, final List<Element> rows) {
        for (int i = 0; i < element.getElementCount(); i++) {
            final Element child = element.getElement(i);
            if (tagOf(child) == HTML.Tag.TR) {
                rows.add(child);
            } else if (tagOf(child) != HTML.Tag.TABLE && !child.isLeaf()) {
                collectRows(child, rows);
            }
        }
    }

    private static int cellIndex(final Element cell) {
        final Element row = cell.getParentElement();
        int index = 0;
        // Only TD and TH siblings before the cell are counted, so other children do not shift the
        // index.
        for (int i = 0; i < row.getElementCount() && row.getElement(i) != cell; i++) {
            if (isCell(row.getElement(i))) {
                index++;
            }
        }
        return index;
    }

    private static Element cellOf(final Element element) {
        Element e = element;
        // Returns null when the element lies in no cell.
        while (e != null && !isCell(e)) {
            e = e.getParentElement();
        }
        return e;
    }

    private static Element tableOf(final Element cell) {
        Element e = cell.getParentElement();
        while (e != null && tagOf(e) != HTML.Tag.TABLE) {
            e = e.getParentElement();
        }
        return e;
    }

    private static boolean isCell(final Element element) {
        final Object tag = tagOf(element);
        return tag == HTML.Tag.TD || tag == HTML.Tag.TH;
    }

    private static Object tagOf(final Element element) {
        return element.getAttributes().getAttribute(StyleConstants.NameAttribute);
    }

    private static Element paragraphAt(final Document doc, final int pos) {
        return ((StyledDocument) doc).getParagraphElement(pos);
    }

    private static Element findBody(final Document doc) {
        final Element root = doc.getDefaultRootElement();
        for (int i = 0; i < root.getElementCount(); i++) {
            if (tagOf(root.getElement(i)) == HTML.Tag.BODY) {
                return root.getElement(i);
            }
        }
        return null;
    }

    /** True while the element is still reachable from the document's root. */
    private static boolean isAttached(final Document doc, final Element element) {
        Element child = element;
        for (Element parent = element.getParentElement(); parent != null; parent = parent.getParentElement()) {
            // Each parent must still find this exact child at the child's start offset. A removed
            // element is no longer found there.
            final int index = parent.getElementIndex(child.getStartOffset());
            if (index < 0 || parent.getElement(index) != child) {
                return false;
            }
            child = parent;
        }
        // The walk must end at the document's current root. A detached subtree ends at some other
        // element that has no parent.
        return child == doc.getDefaultRootElement();
    }

    private Position position(final int offset) {
        final JTextComponent c = getComponent();
        if (c != null) {
            try {
                return c.getDocument().createPosition(offset);
            } catch (BadLocationException e) {
                // falls through to a fixed offset
            }
        }
        // Without a component, or for an out-of-range offset, a fixed offset is kept that does not
        // follow edits. restoreSnapshot clamps it.
        return new Position() {
            @Override
            public int getOffset() {
                return offset;
            }
        };
    }
}
