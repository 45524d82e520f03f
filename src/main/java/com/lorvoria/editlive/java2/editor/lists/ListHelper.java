/*
 * Static helpers that read and change HTML lists in an editor pane backed by a Swing HTMLDocument.
 * Queries climb the element tree from the caret or the selection ends to an li and then to its ul
 * or ol. They return an empty Optional outside a list or when a table is met first. Edits capture
 * the caret state first and pass the selected elements with the pane's DocumentModifier to a
 * ListEditor, or call the modifier directly. They then restore the caret state and, in several
 * paths, the input attributes. A selection of several table cells, or of one whole table, is split
 * so the list action runs once per cell inside caret.execute.
 */
package com.lorvoria.editlive.java2.editor.lists;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.AttributeFilter;
import app.editor.AttributeSets;
import app.editor.CaretExtended;
import app.editor.CaretState;
import app.editor.Consumer;
import app.editor.Function;
import app.editor.HtmlAttributeSet;
import app.editor.LineBreaks;
import app.editor.EditorPane;
import app.editor.ListEditor;
import app.editor.ListRun;
import app.editor.RunIterator;
import app.editor.RunMatcher;
import app.editor.SideEffect;
import app.editor.TableGrid;
import app.editor.ThrowingRunnable;
import app.editor.ToStrings;
import app.editor.Optional;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ListHelper {

    /**
     * The void edit methods log failures here instead of throwing: BadLocationException in most of
     * them, any Exception in setListType.
     */
    private static final Log log = LogFactory.getLog(ListHelper.class);
    
    // NO instances.
    private ListHelper() {}
    
    /**
     * Delegates to getListTypeForSelection, so when there is a selection the answer depends on
     * both selection ends and not only the caret.
     */
    public static Optional<ListTag> getListTypeAtCaret(JTextPane pane) {
        return getListTypeForSelection(pane);
    }

    /** The kind of the list at the caret (or around the selection), empty outside a list. */
    public static Optional<ListTag> findListAt(JTextPane pane) {
        return getListTypeForSelection(pane);
    }

    /** Makes the selection a list of the type, cell by cell in a cell selection; see applyListAction. */
    public static void applyListType(final EditorPane pane, final ListType type, final boolean toggle) {
        applyListAction(pane, type.style, toggle);
    }

    /** The attributes of the list around the caret; see getListAttributes. */
    public static MutableAttributeSet getAttributes(JTextPane textPane, HTMLDocument doc) {
        return getListAttributes(textPane, doc);
    }

    /** The attributes of the list item around the caret; see getListItemAttributes. */
    public static MutableAttributeSet getMutableAttributes(JTextPane textPane, HTMLDocument doc) {
        return getListItemAttributes(textPane, doc);
    }

    /**
     * With no selection, resolves the list at the caret offset. With a selection, the caret's
     * start and end elements must both be in a list, or the result is empty. The start's kind is
     * returned even when the end lies in a list of the other kind.
     */
    public static Optional<ListTag> getListTypeForSelection(JTextPane pane) {
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        if(pane.getSelectionStart() == pane.getSelectionEnd()) {
            return getListTypeAtOffset(doc, pane.getCaretPosition());
        } else {
            CaretExtended caret = (CaretExtended) pane.getCaret();
            Element startElement = caret.getStartElement();
            Element endElement = caret.getEndElement();
            Optional<ListTag> start = getListTypeOfElement(startElement);
            Optional<ListTag> end   = getListTypeOfElement(endElement);
            if (start.isEmpty() || end.isEmpty()) return Optional.empty();
            else return start;
        }
    }

    /**
     * Climbs from the paragraph at the offset until it reaches an li or a table, or runs out of
     * parents (null), then classifies that element. Stopping at a table means a list that encloses
     * a table around the offset is not reported, because getListTypeOfElement answers empty for a
     * table.
     */
    public static Optional<ListTag> getListTypeAtOffset(HTMLDocument doc, int offset) {
        Element element = doc.getParagraphElement(offset);
        HTML.Tag tag;
        // The tag is assigned inside the condition, so each step reads the element's tag only
        // once.
        while (element != null && !((tag = ElementUtils.getTag(element)) == HTML.Tag.LI
                || tag == HTML.Tag.TABLE)) {
            element = element.getParentElement();
        }
        return getListTypeOfElement(element);
    }

    /**
     * Accepts a ul or ol directly, a content leaf, an implied paragraph or an li, and from the li
     * walks up to the nearest ul or ol. Example: content, then implied, then li, then ul gives ul.
     */
    private static Optional<ListTag> getListTypeOfElement(final Element element) {
        if (element == null) return Optional.empty();

        Element listContainer = element;

        final Object tag = listContainer.getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (tag == HTML.Tag.TABLE) return Optional.empty();
        else if (tag == HTML.Tag.OL) return Optional.of(ListTag.ol);
        else if (tag == HTML.Tag.UL) return Optional.of(ListTag.ul);
        else if (tag == HTML.Tag.CONTENT) listContainer = listContainer.getParentElement();

        if (listContainer.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.LI) {
            // this may be an IMPLIED inside the
            // list item, so look at its parent.
            listContainer = listContainer.getParentElement();
        }

        if (listContainer == null || listContainer.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.LI) {
            // not inside a list item.
            return Optional.empty();
        }

        // Starts the scan at the li's parent, so the li itself is never tested as the list.
        listContainer = listContainer.getParentElement();

        // scan for the list tag
        while (listContainer.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL &&
                listContainer.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.OL) {
            listContainer = listContainer.getParentElement();
        }

        // we have the list tag.
        return Optional.of(listContainer.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL ? ListTag.ul : ListTag.ol);
    }

    /**
     * applyToIndividualCells is passed through to ListEditor unchanged. A table selection covering
     * more than one cell applies the list to each selected cell separately. A selection that is
     * exactly one table element applies it to every cell of that table's TableGrid. Anything else
     * is handled as one batch. Every per-cell call reuses the same captured caret state.
     */
    public static void applyListAction(final EditorPane pane, final ListStyle style, final boolean applyToIndividualCells) 
    {
        try {
            // Captured before any edit so that applyListToElements can put the caret back after
            // the document has changed.
            final CaretState state = pane.captureState();
            final CaretExtended caret = (CaretExtended)pane.getCaret();
            if(caret.isTableSelection() && !caret.isSingleCellSelection()) {
                caret.execute(new ThrowingRunnable<BadLocationException>() { public void run() throws BadLocationException {
                    // Each cell is passed as a singleton collection, so each cell gets its own
                    // ListEditor and its own count.
                    for(Element elem : caret.getSelectedCells()) {
                            applyListToElements(pane, style, state, Collections.singleton(elem), applyToIndividualCells);
                    }    
                }});
            } else {
                Collection<Element> selectedElements = caret.getSelectedElements();
                // Whole-table case: a selection made of just the table element is spread over all
                // of its cells rather than wrapping the table itself.
                if(selectedElements.size() == 1 && ElementUtils.getTag(selectedElements.iterator().next()) == HTML.Tag.TABLE) {
                    caret.execute(new ThrowingRunnable<BadLocationException>() { public void run() throws BadLocationException {
                        Element element = caret.getSelectedElements().iterator().next();
                        TableGrid grid = new TableGrid((Element)element);
                        for(Element block : (Collection<Element>) grid.getAllCells()) {
                            applyListToElements(pane, style, state, Collections.singleton(block), applyToIndividualCells);
                        }
                    }});
                } else { 
                    applyListToElements(pane, style, state, selectedElements, applyToIndividualCells);
                }
            }
        } catch (BadLocationException e) {
            log.error("Failed to perform list action.", e);
        }
    }

    /**
     * Copies the input attributes before the edit and puts them back after, so typing continues
     * with the formatting in effect before the list change.
     */
    private static void applyListToElements(EditorPane pane, ListStyle style, CaretState state, Collection<Element> elements, boolean applyToIndividualCells) throws BadLocationException {
        MutableAttributeSet attributes = AttributeSets.copyOf(pane.getInputAttributes());
        ListEditor listEditor = createListOperation(elements, pane.getDocumentModifier());
        if (style.listTag == ListTag.ol) {
            listEditor.applyOrdered(elements, style.markerStyle, applyToIndividualCells);
        } else if (style.listTag == ListTag.ul) {
            listEditor.applyUnordered(elements, style.markerStyle, applyToIndividualCells);
        } else {
            // ListTag defines only ul and ol, so this branch is reached only if that enum gains a
            // value.
            throw new Error("Unknown ListTag");
        }
        pane.restoreState(state);
        // A line break is ensured at the selection start only when the editor reports exactly one
        // affected element.
        if (listEditor.getCount() == 1) LineBreaks.ensureLineBreak(pane.getEditorDocument(), pane.getSelectionStart());
        restoreInputAttributes(pane, attributes);
    }

    /**
     * Changes the set returned by getInputAttributes in place instead of replacing it; passing the
     * set to its own removeAttributes empties it before the copy is added back.
     */
    private static void restoreInputAttributes(EditorPane pane, AttributeSet inputAttributes) {
        MutableAttributeSet attrs = pane.getInputAttributes();
        attrs.removeAttributes(attrs);
        attrs.addAttributes(inputAttributes);
    }

    private static ListEditor createListOperation(Collection<Element> elements, DocumentModifier docModifier) {
        return new ListEditor(elements, docModifier);
    }

    /**
     * Walks up from the character element at the caret until its parent is a ul or ol, matching
     * element names without regard to case. Returns that list's attributes run through
     * AttributeFilter.filterAttributes. Outside a list it returns a new empty HtmlAttributeSet
     * rather than null.
     */
    public static MutableAttributeSet getListAttributes(JTextPane textPane, HTMLDocument doc) {
        MutableAttributeSet attr;
        Element element = doc.getCharacterElement(textPane.getCaretPosition());

        while (element.getParentElement() != null &&
                !"ul".equalsIgnoreCase(element.getParentElement().getName()) &&
                !"ol".equalsIgnoreCase(element.getParentElement().getName()))
        {
            element = element.getParentElement();
        }

        // The loop also stops at the root, so this check tells which of its conditions ended it.
        if (element.getParentElement() != null &&
                ("ul".equalsIgnoreCase(element.getParentElement().getName()) ||
                "ol".equalsIgnoreCase(element.getParentElement().getName())))
        {
            attr = AttributeFilter.filterAttributes(element.getParentElement().getAttributes());
        } else {
            attr = new HtmlAttributeSet();
        }

        return attr;
    }

    /**
     * Same walk as getListAttributes, but it stops under the nearest li, so in nested lists it
     * yields the innermost item's attributes.
     */
    public static MutableAttributeSet getListItemAttributes(JTextPane textPane, HTMLDocument doc) {
        MutableAttributeSet attr;
        Element element = doc.getCharacterElement(textPane.getCaretPosition());

        while (element.getParentElement() != null &&
                !"li".equalsIgnoreCase(element.getParentElement().getName()))
        {
            element = element.getParentElement();
        }

        if (element.getParentElement() != null &&
                "li".equalsIgnoreCase(element.getParentElement().getName()))
        {
            attr = AttributeFilter.filterAttributes(element.getParentElement().getAttributes());
        } else {
            attr = new HtmlAttributeSet();
        }

        return attr;
    }

    /**
     * Replaces the class attribute of the container around the selection start, or removes it when
     * className is null. It then collects that container's list runs, merging contiguous runs at
     * the same level. Only runs at the level of the first run are retyped. Each covers the span
     * from its own start to the end of the run it.peek() returns, using the style's tag, the
     * marker type name and the start value. Errors are logged, and the caret state is restored
     * either way.
     */
    public static void setListType(DocumentModifier docMod, EditorPane pane, final ListStyle style,
                                   final Optional<Integer> startValue, String className)
    {
        CaretExtended caret = pane.getEditorCaret();
        final CaretState state = pane.captureState();
        final Element element = ElementUtils.findContainer(caret.getStartElement());
        try {
            docMod.setElementAttributes(
                element,
                className == null ? new HtmlAttributeSet() : AttributeSets.createSingleton(HTML.Attribute.CLASS, className),
                Collections.singletonList(HTML.Attribute.CLASS)
            );
            ListEditor listEditor = new ListEditor(element, docMod);
            SortedSet<ListRun> runs = listEditor.collectRuns(Collections.singleton(element));
            RunIterator it = new RunIterator(runs, new RunMatcher() {public boolean matches(ListRun a, ListRun b) {
                return a.isContiguous(b) && a.getLevel() == b.getLevel();
            }});

            // -1 means no run has been seen yet; the first run sets the level that every later run
            // is compared against.
            int modLevel = -1;
            for(ListRun current = it.next(); current != null; current = it.next()) {
                ListRun next = it.peek();

                if(modLevel == -1) {
                    modLevel = current.getLevel(); // first level found will set the level to set
                }

                if (current.getLevel() == modLevel) {
                    int start = current.getStartOffset();
                    int end = next.getEndOffset();
                    int level =  ElementUtils.getIndentLevel(current.getElement());
                    final String markerStyle = style.markerStyle.map(new Function<ListMarkerStyle, String>() {
                        public String apply(ListMarkerStyle value) {
                            return value.typeName;
                        }
                    }).get();
                    docMod.setListType(start,end, level, style.listTag.htmlTag, markerStyle, startValue.map(ToStrings.<Integer>toStringFunction()).get());
                }
            }
        }
        catch(Exception e) {
            log.error("Failed to set list type.", e);
        }
        pane.restoreState(state);
    }

    /**
     * Sets or clears the value attribute on the li around the caret, and does nothing outside a
     * list item. With a value, the old value is listed for removal only if it was defined, and
     * then the new one is set. With none, the attribute is removed only if present, so no empty
     * edit is issued.
     */
    public static void setListItemValue(final DocumentModifier docMod, final JTextPane textPane, EditDocument doc, final Maybe<Integer> value) {
        final Element listItem = ElementUtils.findAncestor(HTML.Tag.LI, doc.getCharacterElement(textPane.getCaretPosition()));
        if(listItem != null) {
            final boolean hasValue = AttributeFilter.filterAttributes(listItem.getAttributes()).isDefined(HTML.Attribute.VALUE);
            value.ifPresentOrElse(new Consumer<Integer>() {public void consume(Integer i) {
                final Set<HTML.Attribute> remove = hasValue ? Collections.singleton(HTML.Attribute.VALUE) : Collections.<HTML.Attribute>emptySet();
                docMod.setElementAttributes(listItem, AttributeSets.createSingleton(HTML.Attribute.VALUE, i.toString()), remove);
            }}, new SideEffect() {public void runEffect() {
                if(hasValue) {
                    docMod.setElementAttributes(listItem, new HtmlAttributeSet(), Collections.singleton(HTML.Attribute.VALUE));
                }
            }});
        }
    }

    public static void indentListItems(final EditorPane pane) {
        changeListIndent(pane, true);
    }

    public static void outdentListItems(final EditorPane pane) {
        changeListIndent(pane, false);
    }

    /**
     * Merges all selected elements into one span, from the smallest start to the largest end, and
     * takes the deepest indent level among them. It then asks the modifier to shift that span by
     * one level. Example: elements [10,20) at level 1 and [20,35) at level 2 give the span 10..35
     * at level 2.
     */
    private static void changeListIndent(final EditorPane pane, boolean indent){
        final CaretExtended caret = (CaretExtended)pane.getCaret();
        final CaretState state = pane.captureState();
        Collection<Element> elements = caret.getSelectedElements();
        try {
            int startOffset = Integer.MAX_VALUE;
            int endOffset = -1;
            int maxIndentLevel = Integer.MIN_VALUE;
            for(Element el : elements) {
                startOffset = Math.min(startOffset, el.getStartOffset());
                endOffset = Math.max(endOffset, el.getEndOffset());
                maxIndentLevel = Math.max(maxIndentLevel, ElementUtils.getIndentLevel(el));
            }
            pane.getDocumentModifier().changeListItemIndent(startOffset, endOffset, maxIndentLevel, indentDelta(indent), null);
        } catch (BadLocationException e) {
            log.error("Failed to indent list items.", e);
        }
        pane.restoreState(state);
    }

    /**
     * Gives +1 for indent and -1 for outdent, used as the level delta passed to
     * changeListItemIndent.
     */
    private static int indentDelta(boolean indent) {
        int direction;
        direction = 1;
        if(!indent) direction = -1;
        return direction;
    }

    /**
     * Single-element form of changeListIndent: it uses the element's own span and indent level,
     * and neither captures nor restores the caret.
     */
    public static void indentListElement(DocumentModifier docMod, Element element, boolean indent) {
        try {
            docMod.changeListItemIndent(element.getStartOffset(), element.getEndOffset(), ElementUtils.getIndentLevel(element), indentDelta(indent), null);
        } catch (BadLocationException e) {
            log.error("Failed to indent list element.", e);
        }
    }

    /**
     * Completes a delete inside a list and places the caret. An empty paragraph at the selection
     * start is removed first when it does not fill its whole parent and the parent can merge with
     * the previous element. A range selection is then collapsed through mapRange. If the editor
     * changed anything, the list operation is rebuilt at the new caret and the offset is mapped
     * again. The input attributes copied at the start are restored last.
     */
    public static void deleteInList(EditorPane pane) throws IOException, BadLocationException {
        AttributeSet attrs = pane.getInputAttributes().copyAttributes();
        ListEditor editor = findListOperation(pane);
        int selectionStart = pane.getSelectionStart();
        int selectionEnd = pane.getSelectionEnd();
        boolean addedEmpty = false;
        {
            Element current = pane.getEditorDocument().getParagraphElement(selectionStart);
            Element parent = current.getParentElement();
            // A paragraph holding only its newline spans exactly one offset, e.g. start 40 and end
            // 41.
            boolean empty = current.getEndOffset() - current.getStartOffset() == 1;
            if(empty && (!(parent.getStartOffset() == current.getStartOffset() && parent.getEndOffset() == current.getEndOffset()))) {
                if(ElementUtils.canMerge(parent, ElementUtils.getPreviousElement(current))) {
                    addedEmpty = true;
                    ElementUtils.removeElement(pane.getEditorDocument(), current);
                }
            }
        }
        if (selectionStart != selectionEnd) {
            selectionStart = editor.mapRange(selectionStart, selectionEnd);
        }
        if (editor.getCount() > 0) {
            pane.setCaretPosition(selectionStart);
            editor = findListOperation(pane);
            if(editor != null){
                selectionStart = editor.mapOffset(selectionStart);
            }
        }
        // Steps back over the offset of the removed empty paragraph.
        if(addedEmpty) selectionStart--;
        pane.setCaretPosition(selectionStart);
        restoreInputAttributes(pane, attrs);
    }

    /**
     * Returns false without editing when both selection ends are content elements, the dot is past
     * the start element's start, and the mark is no later than the end element's end. Otherwise
     * the whole selection goes through ListEditor.mapRange and the caret moves to the mapped
     * position. A line break is ensured if one element was affected, and the captured input
     * attributes are restored.
     */
    public static boolean deleteSelectedList(EditorPane pane) throws BadLocationException {
        CaretExtended caret = (CaretExtended)pane.getCaret();
        Element start = caret.getStartElement();
        Element end = caret.getEndElement();
        if (ElementUtils.getTag(start) == HTML.Tag.CONTENT &&
            ElementUtils.getTag(end) == HTML.Tag.CONTENT &&
            caret.getDot() > start.getStartOffset() &&
            caret.getMark() <= end.getEndOffset())
        {
            return false;
        }
        ListEditor editor = createListOperation(caret.getSelectedElements(), pane.getDocumentModifier());
        int selectionStart = pane.getSelectionStart();
        int selectionEnd = pane.getSelectionEnd();
        CaretState state = pane.captureState();
        int position = editor.mapRange(selectionStart, selectionEnd);
        pane.setCaretPosition(position);
        if(editor.getCount() == 1) {
            LineBreaks.ensureLineBreak(pane.getEditorDocument(), position);
        }
        AttributeFilter.restoreAttributes(pane, state.attributes);
        return true;
    }

    /**
     * Like deleteSelectedList but with the bounds dot >= start and mark < end - 1. It also returns
     * false when no list is found at or beside the caret.
     */
    public static boolean deleteSelectedListItems(EditorPane pane) throws BadLocationException {
        CaretExtended caret = (CaretExtended)pane.getCaret();
        Element start = caret.getStartElement();
        Element end = caret.getEndElement();
        if (ElementUtils.getTag(start) == HTML.Tag.CONTENT &&
            ElementUtils.getTag(end) == HTML.Tag.CONTENT &&
            caret.getDot() >= start.getStartOffset() &&
            caret.getMark() < end.getEndOffset() - 1)
        {
            return false;
        }

        ListEditor editor = findListOperation(pane);
        if(editor == null) return false;

        List<Element> selected = caret.getSelectedElements();
        int selectionStart = pane.getSelectionStart();
        int selectionEnd = pane.getSelectionEnd();
        {
            // A last selected element that starts exactly at the selection end holds none of the
            // selected text, so it is dropped before mapSelection.
            int lastIdx = selected.size()-1;
            if(selected.get(lastIdx).getStartOffset() == selectionEnd) {
                selected.remove(lastIdx);
            }
        }
        int selectionCaretPosition = editor.mapSelection(selected, selectionStart, selectionEnd);
        // Clamped because the mapped position may lie past the end of the shortened document.
        pane.setCaretPosition(Math.min(selectionCaretPosition, pane.getDocument().getLength()));
        if(editor.getCount() == 2) LineBreaks.ensureLineBreak(pane.getEditorDocument(), selectionCaretPosition);
        return true;
    }

    /**
     * Tries the caret offset, then one offset after, then one before, so a caret just outside a
     * list's edge still finds that list. Returns null when none of the three lies in a list.
     */
    private static ListEditor findListOperation(EditorPane pane) {
        CaretExtended caret = (CaretExtended)pane.getCaret();
        HTMLDocument doc = (HTMLDocument)pane.getDocument();
        if(getListTypeAtOffset(doc, pane.getCaretPosition()).isPresent()) {
            return createListOperationForElement(caret.getStartElement(), pane.getDocumentModifier());
        }
        else if (getListTypeAtOffset(doc, pane.getCaretPosition()+1).isPresent()) {
            return createListOperationForElement(doc.getCharacterElement(pane.getCaretPosition()+1), pane.getDocumentModifier());
        } else if (getListTypeAtOffset(doc, pane.getCaretPosition()-1).isPresent()) {
            return createListOperationForElement(doc.getCharacterElement(pane.getCaretPosition()-1), pane.getDocumentModifier());
        }
        return null;
    }

    /**
     * Keeps overwriting list while it climbs, so the outermost ul or ol ancestor wins rather than
     * the nearest. Example: an item in a ul nested inside an ol yields the ol.
     */
    private static ListEditor createListOperationForElement(Element element, DocumentModifier modifier) {
        Element list = null;
        while(element != null) {
            if(isListElement(element)) {
                list = element;
            }
            element = element.getParentElement();
        }
        if(list == null) {
            log.error("Failed to find list element from selection.");
            return null;
        }
        return new ListEditor(list, modifier);
    }

    /**
     * Tests only the element's own tag; null gives false.
     */
    public static boolean isListElement(Element element) {
        if (element != null) {
            Object tagObject = element.getAttributes().getAttribute(AttributeSet.NameAttribute);
            return tagObject == HTML.Tag.OL || tagObject == HTML.Tag.UL;
        }
        return false;
    }

}
