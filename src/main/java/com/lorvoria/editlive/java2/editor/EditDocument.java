package com.lorvoria.editlive.java2.editor;

import app.editor.ContentEditables;
import app.editor.Dispatcher;
import app.editor.Function;
import app.editor.HtmlElementWriter;
import app.editor.HtmlReader;
import app.editor.SideEffect;
import app.editor.StyleSheetProvider;
import app.editor.Supplier;
import app.editor.ThrowingRunnable;
import app.editor.Unit;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

/**
 * The editor's HTML document. HTML is read into it by HtmlReader; it also joins, splits and
 * removes elements for the edit operations, runs work under its locks and knows whether the
 * editor may change it.
 */
public class EditDocument extends HTMLDocument implements StyleSheetProvider {

    /** Told of every change to the document's text, elements or attributes. */
    public final Dispatcher<Function<Unit, Unit>, Unit> modelChanges = Dispatcher.createDefault();

    /**
     * The pane's editable flag.
     */
    private boolean editable = true;
    /**
     * Cleared while the selection lies in content that is not editable.
     */
    private boolean overrideEditable = true;
    /**
     * Set only for the duration of runUpdate.
     */
    private boolean updating;
    /**
     * Set once a BASE tag gave the base; never cleared here.
     */
    private boolean baseTag;

    public EditDocument(final StyleSheet styles) {
        super(styles);
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(final int pos) {
        useStreamBase();
        return new HtmlReader(writer(0, 0, false), this, pos, null, false, false, false);
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(final int pos, final int popDepth, final int pushDepth,
                                                  final HTML.Tag insertTag) {
        useStreamBase();
        return new HtmlReader(writer(popDepth, pushDepth, false), this, pos, insertTag, false, false, false);
    }

    private void useStreamBase() {
        // A loader stores the URL it read from under this property; relative links then resolve
        // against it.
        final Object source = getProperty(StreamDescriptionProperty);
        if (source instanceof URL) {
            setBase((URL) source);
        }
    }

    private HtmlElementWriter writer(final int popDepth, final int pushDepth, final boolean afterImplied) {
        final HtmlElementWriter writer = new HtmlElementWriter();
        writer.setDocument(this);
        writer.setEndDepth(popDepth);
        writer.setStartDepth(pushDepth);
        writer.setInsertAfterImplied(afterImplied);
        return writer;
    }

    /** Builds the elements the specs describe at offset (used by HtmlElementWriter). */
    @Override
    public void insert(final int offset, final ElementSpec[] data) throws BadLocationException {
        // Public so HtmlElementWriter, in another package, can call it; it only delegates.
        super.insert(offset, data);
    }

    /** Replaces the whole content with the elements the specs describe (used by HtmlElementWriter). */
    @Override
    public void create(final ElementSpec[] data) {
        super.create(data);
        // Must follow super.create, which builds the second body this removes.
        removeSecondBody();
    }

    /**
     * After create, the newline that ends every document stands in a body of its own after the
     * real one; that body is removed and its newline joins the end of the real one.
     */
    private void removeSecondBody() {
        final int length = getLength();
        // An empty document has no trailing newline to move.
        if (length == 0) {
            return;
        }
        writeLock();
        try {
            final List<Element> path = new ArrayList<Element>();
            // The path runs from the root down to the deepest branch holding the last character,
            // at length - 1.
            for (Element e = getDefaultRootElement(); !e.isLeaf(); e = e.getElement(e.getElementIndex(length - 1))) {
                path.add(e);
            }
            // Only when the path's second element is a BODY ending right at length, so that the
            // extra body starts there; e.g. with length 10 the real body ends at 10 and the extra
            // one spans 10 to 11.
            if (path.size() < 2 || path.get(1).getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BODY
                    || path.get(1).getEndOffset() != length) {
                return;
            }
            final String lastText = getText(length - 1, 1);
            final Element root = path.get(0);
            // Offset length lies in the extra body, not the real one.
            final int index = root.getElementIndex(length);
            final Element[] removed = {root.getElement(index)};
            ((BranchElement) root).replace(index, 1, new Element[0]);
            // Made now but added to the event after the paragraph's edit.
            final ElementEdit rootEdit = new ElementEdit(root, index, removed, new Element[0]);
            final SimpleAttributeSet attrs = new SimpleAttributeSet();
            attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            attrs.addAttribute("CR", Boolean.TRUE);
            // The last paragraph of the real body.
            final Element paragraph = path.get(path.size() - 1);
            // A content leaf over the moved newline, marked CR as the leaves for a paragraph's end
            // are.
            final Element[] added = {createLeafElement(paragraph, attrs, length, length + 1)};
            final int end = paragraph.getElementCount();
            ((BranchElement) paragraph).replace(end, 0, added);
            // One change event holds both element edits, so they fire and undo together.
            DefaultDocumentEvent event = new DefaultDocumentEvent(length, 1, DocumentEvent.EventType.CHANGE);
            event.addEdit(new ElementEdit(paragraph, end, new Element[0], added));
            event.addEdit(rootEdit);
            event.end();
            fireChangedUpdate(event);
            fireUndoableEditUpdate(new UndoableEditEvent(this, event));
            if ("\n".equals(lastText)) {
                // The real body's newline and the moved one are now both there; one goes.
                event = new DefaultDocumentEvent(length - 1, 1, DocumentEvent.EventType.REMOVE);
                // A separate remove event after the change, so listeners see the text shrink by
                // one.
                removeUpdate(event);
                final UndoableEdit edit = getContent().remove(length - 1, 1);
                if (edit != null) {
                    event.addEdit(edit);
                }
                postRemoveUpdate(event);
                event.end();
                fireRemoveUpdate(event);
                fireUndoableEditUpdate(new UndoableEditEvent(this, event));
            }
        } catch (final BadLocationException e) {
            // the offsets are taken from the document itself
        } finally {
            writeUnlock();
        }
    }

    @Override
    public Element createBranchElement(final Element parent, final AttributeSet a) {
        return super.createBranchElement(parent, a);
    }

    @Override
    public void fireChangedUpdate(final DocumentEvent e) {
        super.fireChangedUpdate(e);
        // Runs after the listeners, so model subscribers see a document they have already updated.
        modelChanged();
    }

    @Override
    protected void fireInsertUpdate(final DocumentEvent e) {
        super.fireInsertUpdate(e);
        modelChanged();
    }

    @Override
    protected void fireRemoveUpdate(final DocumentEvent e) {
        super.fireRemoveUpdate(e);
        modelChanged();
    }

    private void modelChanged() {
        // The super constructor fires a change before this document's fields are set.
        if (modelChanges != null) {
            modelChanges.dispatch(Unit.INSTANCE);
        }
    }

    // Inserting HTML relative to elements, read by HtmlReader.

    @Override
    public void setOuterHTML(final Element elem, final String htmlText) throws BadLocationException, IOException {
        verifyParser();
        if (elem != null && elem.getParentElement() != null && htmlText != null) {
            final int start = elem.getStartOffset();
            final int end = elem.getEndOffset();
            final int startLength = getLength();
            // A newline is wanted for a branch, for an element ending past the text (the final
            // newline), or for a leaf that ends in one.
            final boolean wantsNewline = !elem.isLeaf() || end > startLength || getText(end - 1, 1).charAt(0) == '\n';
            final Element parent = elem.getParentElement();
            final int oldCount = parent.getElementCount();
            insertHtml(parent, start, htmlText, wantsNewline);
            // A changed child count means the old element now follows the inserted HTML; its start
            // moved by the inserted length, e.g. start 5 and 12 characters inserted puts it at 17.
            if (oldCount != parent.getElementCount()) {
                removeElement(parent.getElement(parent.getElementIndex(start + getLength() - startLength)));
            }
        }
    }

    @Override
    public void setInnerHTML(final Element elem, final String htmlText) throws BadLocationException, IOException {
        verifyParser();
        if (elem != null && elem.isLeaf()) {
            throw new IllegalArgumentException("Can not set inner HTML of a leaf");
        }
        if (elem != null && htmlText != null) {
            final int oldCount = elem.getElementCount();
            insertHtml(elem, elem.getStartOffset(), htmlText, true);
            // The inserted children come first, so the last oldCount children are the old ones.
            if (elem.getElementCount() > oldCount) {
                // The old children now follow the inserted ones.
                for (int i = 0; i < oldCount; i++) {
                    removeElement(elem.getElement(elem.getElementCount() - 1));
                }
            }
        }
    }

    @Override
    public void insertBeforeEnd(final Element elem, final String htmlText) throws BadLocationException, IOException {
        verifyParser();
        if (elem != null && elem.isLeaf()) {
            throw new IllegalArgumentException("Can not set inner HTML before end of leaf");
        }
        if (elem != null) {
            int offset = elem.getEndOffset();
            // When the last child is a leaf ending in a newline, the HTML goes before that newline
            // so the newline stays last.
            if (elem.getElement(elem.getElementIndex(offset - 1)).isLeaf() && getText(offset - 1, 1).charAt(0) == '\n') {
                offset--;
            }
            insertHtml(elem, offset, htmlText, false);
        }
    }

    @Override
    public void insertBeforeStart(final Element elem, final String htmlText) throws BadLocationException, IOException {
        verifyParser();
        if (elem != null && elem.getParentElement() != null) {
            insertHtml(elem.getParentElement(), elem.getStartOffset(), htmlText, false);
        }
    }

    @Override
    public void insertAfterEnd(final Element elem, final String htmlText) throws BadLocationException, IOException {
        verifyParser();
        if (elem != null && elem.getParentElement() != null) {
            int offset = elem.getEndOffset();
            // Past the text, or on a leaf ending in a newline, the HTML goes one character
            // earlier, before the newline.
            if (offset > getLength() + 1 || elem.isLeaf() && getText(offset - 1, 1).charAt(0) == '\n') {
                offset--;
            }
            insertHtml(elem.getParentElement(), offset, htmlText, false);
        }
    }

    private void verifyParser() {
        if (getParser() == null) {
            throw new IllegalStateException("No HTMLEditorKit.Parser");
        }
    }

    /**
     * Reads html in at offset below parent: the reader leaves the elements up to the common parent
     * of offset - 1 and offset, and enters those down to offset.
     */
    private void insertHtml(final Element parent, final int offset, final String html,
                            final boolean wantsTrailingNewline) throws BadLocationException, IOException {
        if (parent == null || html == null) {
            return;
        }
        // At offset 0 the character before is taken as 0 itself.
        final int lastOffset = Math.max(0, offset - 1);
        Element common = parent;
        int push = 0;
        // push counts the levels from parent up to the first ancestor that starts at or before
        // lastOffset.
        while (common != null && common.getStartOffset() > lastOffset) {
            common = common.getParentElement();
            push++;
        }
        if (common == null) {
            throw new BadLocationException("No common parent", offset);
        }
        int pop = 0;
        // pop counts the levels from the leaf at lastOffset up to that common ancestor.
        for (Element e = getCharacterElement(lastOffset); e != common; e = e.getParentElement()) {
            // The leaf at lastOffset lies outside common: nothing is inserted.
            if (e == null) {
                return;
            }
            pop++;
        }
        // The leaf itself is content, not an element the reader leaves, hence pop - 1.
        final HtmlReader reader = new HtmlReader(writer(pop - 1, push, true), this, offset, null, true,
                false, wantsTrailingNewline);
        getParser().parse(new StringReader(html), reader, true);
        // The reader holds back its element specs until flushed.
        reader.flush();
    }

    // Element edits.

    /**
     * Removes the named attributes of the element and adds the given ones, as one change.
     */
    public void setElementAttributes(final Element element, final AttributeSet attributes,
                                     final Collection<?> removeNames) {
        writeLock();
        try {
            final int start = element.getStartOffset();
            final DefaultDocumentEvent event = new DefaultDocumentEvent(start, element.getEndOffset() - start,
                    DocumentEvent.EventType.CHANGE);
            // The edit copies the element's current attributes when made, so it must come before
            // they change; removeNames must not be null.
            event.addEdit(new AttributeUndoableEdit(element, attributes.copyAttributes(), false));
            // The element's attributes are changed in place; they must be mutable.
            final MutableAttributeSet target = (MutableAttributeSet) element.getAttributes();
            target.removeAttributes(Collections.enumeration(removeNames));
            target.addAttributes(attributes);
            event.end();
            fireChangedUpdate(event);
            fireUndoableEditUpdate(new UndoableEditEvent(this, event));
        } finally {
            writeUnlock();
        }
    }

    /**
     * Joins two sibling elements into one with the attributes of the first argument, holding the
     * children of both in document order.
     */
    public void mergeElements(final Element kept, final Element other) {
        final Element parent = kept.getParentElement();
        if (parent == null || parent != other.getParentElement() || kept == other) {
            return;
        }
        writeLock();
        try {
            final int keptIndex = indexOf(parent, kept);
            final int otherIndex = indexOf(parent, other);
            // The pair replaced is the element at the lower index and the next one, so the two are
            // expected to be adjacent.
            final int index = Math.min(keptIndex, otherIndex);
            final Element[] removed = {parent.getElement(index), parent.getElement(index + 1)};
            final BranchElement merged = (BranchElement) createBranchElement(parent, kept.getAttributes());
            final List<Element> children = new ArrayList<Element>();
            for (final Element part : removed) {
                for (int i = 0; i < part.getElementCount(); i++) {
                    // Children are copied, not moved, as an element's parent is fixed when it is
                    // made.
                    children.add(copy(part.getElement(i), merged));
                }
            }
            merged.replace(0, 0, children.toArray(new Element[children.size()]));
            final Element[] added = {merged};
            final int start = removed[0].getStartOffset();
            final DefaultDocumentEvent event = new DefaultDocumentEvent(start, removed[1].getEndOffset() - start,
                    DocumentEvent.EventType.CHANGE);
            ((BranchElement) parent).replace(index, 2, added);
            event.addEdit(new ElementEdit(parent, index, removed, added));
            event.end();
            fireChangedUpdate(event);
            fireUndoableEditUpdate(new UndoableEditEvent(this, event));
        } finally {
            writeUnlock();
        }
    }

    /**
     * A line break at offset - 1 that split a list item's text in two paragraphs splits the item
     * too, as it splits a paragraph: the paragraph from offset on and what follows it in the item
     * go into a new item of the same attributes after it (but a value: it numbers on).
     */
    public void splitListItem(final int offset) {
        writeLock();
        try {
            final Element before = getParagraphElement(offset - 1);
            final Element item = before.getParentElement();
            // Only a paragraph of a list item ending right at offset, with offset from 1 to the
            // length, is split.
            if (offset < 1 || offset > getLength() || before.getEndOffset() != offset
                    || item.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.LI
                    || before.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.IMPLIED) {
                return;
            }
            final int split = indexOf(item, before) + 1;
            // Nothing follows the paragraph in the item: no split.
            if (split >= item.getElementCount()) {
                return;
            }
            final Element list = item.getParentElement();
            final int index = indexOf(list, item);
            final MutableAttributeSet next = new SimpleAttributeSet(item.getAttributes().copyAttributes());
            // Without VALUE the new item numbers on from the first.
            next.removeAttribute(HTML.Attribute.VALUE);
            final BranchElement[] added = {(BranchElement) createBranchElement(list, item.getAttributes()),
                (BranchElement) createBranchElement(list, next)};
            for (int part = 0; part < 2; part++) {
                final int from = part == 0 ? 0 : split;
                // The first item gets the children before split, the second the rest; e.g. 4
                // children with split 2 give 0 and 1, then 2 and 3.
                final Element[] children = new Element[part == 0 ? split : item.getElementCount() - split];
                for (int i = 0; i < children.length; i++) {
                    children[i] = copy(item.getElement(from + i), added[part]);
                }
                added[part].replace(0, 0, children);
            }
            ((BranchElement) list).replace(index, 1, added);
            final DefaultDocumentEvent event = new DefaultDocumentEvent(item.getStartOffset(),
                    item.getEndOffset() - item.getStartOffset(), DocumentEvent.EventType.CHANGE);
            event.addEdit(new ElementEdit(list, index, new Element[]{item}, added));
            event.end();
            fireChangedUpdate(event);
            fireUndoableEditUpdate(new UndoableEditEvent(this, event));
        } finally {
            writeUnlock();
        }
    }

    /**
     * Joins a paragraph with the one that follows it: the newline that ends
     * the first goes, the second's content follows the first's, and the second is removed with
     * those of its ancestors it leaves empty. The joined paragraph takes the attributes of the
     * second when endAttributes is set, else those of the first.
     */
    public void mergeParagraphs(final Element first, final Element second, final boolean endAttributes)
            throws BadLocationException {
        writeLock();
        try {
            final int newline = first.getEndOffset() - 1;
            final DefaultDocumentEvent event = new DefaultDocumentEvent(newline, 1, DocumentEvent.EventType.REMOVE);
            // The text goes first; the elements rebuilt below cover the shortened content.
            final UndoableEdit edit = getContent().remove(newline, 1);
            if (edit != null) {
                event.addEdit(edit);
            }
            final Element parent = first.getParentElement();
            final int index = indexOf(parent, first);
            final BranchElement joined = (BranchElement) createBranchElement(parent,
                    (endAttributes ? second : first).getAttributes());
            final List<Element> children = new ArrayList<Element>();
            for (final Element part : new Element[]{first, second}) {
                for (int i = 0; i < part.getElementCount(); i++) {
                    final Element child = part.getElement(i);
                    // Children left with no text, such as the leaf that held only the removed
                    // newline, are dropped.
                    if (child.getEndOffset() > child.getStartOffset()) {
                        children.add(copy(child, joined));
                    }
                }
            }
            joined.replace(0, 0, children.toArray(new Element[children.size()]));
            final Element[] added = {joined};
            Element gone = second;
            Element from = second.getParentElement();
            // Ancestors left empty by the removal go too, up to one below the root.
            while (from.getElementCount() == 1 && from.getParentElement() != null) {
                gone = from;
                from = from.getParentElement();
            }
            final int goneIndex = indexOf(from, gone);
            if (from == parent && goneIndex == index + 1) {
                // One change per parent: a view takes only the first change the event holds for it.
                ((BranchElement) parent).replace(index, 2, added);
                event.addEdit(new ElementEdit(parent, index, new Element[]{first, gone}, added));
            } else {
                ((BranchElement) parent).replace(index, 1, added);
                event.addEdit(new ElementEdit(parent, index, new Element[]{first}, added));
                ((BranchElement) from).replace(goneIndex, 1, new Element[0]);
                event.addEdit(new ElementEdit(from, goneIndex, new Element[]{gone}, new Element[0]));
            }
            // Updates the document structure for the removal before the event is closed and fired.
            postRemoveUpdate(event);
            event.end();
            fireRemoveUpdate(event);
            fireUndoableEditUpdate(new UndoableEditEvent(this, event));
        } finally {
            writeUnlock();
        }
    }

    private static int indexOf(final Element parent, final Element child) {
        for (int i = 0; i < parent.getElementCount(); i++) {
            // Elements are compared by identity.
            if (parent.getElement(i) == child) {
                return i;
            }
        }
        throw new IllegalArgumentException("Not a child of its parent: " + child);
    }

    /** A copy of the element and its descendants under a new parent, over the same content. */
    private Element copy(final Element element, final Element parent) {
        if (element.isLeaf()) {
            // The copy covers the same offsets as the original.
            return createLeafElement(parent, element.getAttributes(), element.getStartOffset(), element.getEndOffset());
        }
        final BranchElement branch = (BranchElement) createBranchElement(parent, element.getAttributes());
        final Element[] children = new Element[element.getElementCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = copy(element.getElement(i), branch);
        }
        branch.replace(0, 0, children);
        return branch;
    }

    // Work under the document's locks.

    /** Runs the edits under one write lock, so no reader sees the document between them. */
    public void runAtomic(final ThrowingRunnable<BadLocationException> edits) throws BadLocationException {
        writeLock();
        try {
            edits.run();
        } finally {
            writeUnlock();
        }
    }

    /** Runs a change made directly to elements or attributes, which needs the write lock. */
    public void runSideEffect(final SideEffect effect) {
        writeLock();
        try {
            effect.runEffect();
        } finally {
            writeUnlock();
        }
    }

    /**
     * Returns what the supplier gives, computed as the document's writer, which making elements
     * and setting their attributes needs; nothing is fired.
     */
    public <T> T evaluate(final Supplier<T> supplier) {
        // Already the writer, as inside a listener of this document: taking the lock again would
        // throw while listeners are notified.
        if (getCurrentWriter() == Thread.currentThread()) {
            return supplier.get();
        }
        writeLock();
        try {
            return supplier.get();
        } finally {
            writeUnlock();
        }
    }

    /** Runs edits that are allowed even while the document is not editable. */
    public void runUpdate(final ThrowingRunnable<BadLocationException> edits) throws BadLocationException {
        // The previous state comes back afterwards, so nested calls keep the outer one.
        final boolean was = updating;
        updating = true;
        try {
            edits.run();
        } finally {
            updating = was;
        }
    }

    public boolean isUpdating() {
        return updating;
    }

    // The editable state.

    /** The editor may change the document: it is editable and not in a read-only region, or runUpdate runs. */
    public boolean isEditable() {
        // runUpdate overrides both flags.
        return updating || editable && overrideEditable;
    }

    /** Whether both ends of the range lie in editable content (contenteditable). */
    public boolean isEditableRange(final int start, final int end) {
        // Only the two ends are checked, not what lies between.
        return ContentEditables.isEditable(this, start) && ContentEditables.isEditable(this, end);
    }

    /** Set when the current selection may be edited whatever its contenteditable says. */
    public void setOverrideEditable(final boolean overrideEditable) {
        this.overrideEditable = overrideEditable;
    }

    /** The editable flag of the pane that shows the document. */
    public void setEditableFlag(final boolean editable) {
        this.editable = editable;
    }

    /** Dragging content moves it, so it is allowed only while the document may be changed. */
    public boolean isDragAllowed() {
        return isEditable();
    }

    // Styles and base.

    /** Adds a rule to the base sheet, which shows it but does not write it into the HTML. */
    public void addTemporaryStyle(final String selector, final String declarations) {
        ((EditorStyleSheet) getStyleSheet()).addStyleRule(selector, declarations);
    }

    /** Tells the views of the range that the styles changed. */
    public void updateStyles(final int offset, final int length) {
        writeLock();
        try {
            // An empty change, so the views over the range lay out again.
            final DefaultDocumentEvent event = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
            event.end();
            fireChangedUpdate(event);
        } finally {
            writeUnlock();
        }
    }

    /** Called when a BASE tag set the base, so the base is written back as a BASE tag. */
    public void baseChanged() {
        baseTag = true;
    }

    public boolean hasBaseTag() {
        return baseTag;
    }

    /** The document's own style rules, as the style block written into its HTML. */
    @Override
    public String getStyles() {
        final StringBuffer out = new StringBuffer();
        ((EditorStyleSheet) getStyleSheet()).writeStyles(out, "\n", false, false, true, "  ", false);
        return out.toString();
    }
}
