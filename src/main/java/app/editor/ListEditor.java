package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.lists.ListButtonUiFactory;
import com.lorvoria.editlive.java2.editor.lists.ListDialogModel;
import com.lorvoria.editlive.java2.editor.lists.ListState;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;
import com.lorvoria.editlive.java2.editor.lists.ListMarkerStyle;
import com.lorvoria.editlive.java2.editor.lists.ListStyleChoice;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * The list engine: makes the paragraphs of some elements the items of one list, or list items
 * paragraphs again, changes a list's type, and takes text out of lists; every change goes through
 * the DocumentModifier. In the list dialog (create) it is the list style picker.
 */
public final class ListEditor {
    /**
     * Lists in document order: by start, an outer list before a nested one starting there, then by
     * element identity. A TreeSet drops runs that compare 0, so distinct lists must not tie.
     */
    private static final Comparator<ListRun> DOCUMENT_ORDER = new Comparator<ListRun>() {
        @Override
        public int compare(final ListRun a, final ListRun b) {
            if (a.getStartOffset() != b.getStartOffset()) {
                return a.getStartOffset() - b.getStartOffset();
            }
            if (a.getLevel() != b.getLevel()) {
                return a.getLevel() - b.getLevel();
            }
            return System.identityHashCode(a.getElement()) - System.identityHashCode(b.getElement());
        }
    };

    /** The picker (dialog only). */
    public final JComponent component;
    /** The class chosen in the dialog's class combo, null for none (dialog only). */
    public final Supplier<String> nameSupplier;
    /** The list style picked (dialog only). */
    public final Supplier<ListStyle> styleSupplier;

    private final DocumentModifier modifier;
    private final Collection<Element> elements;
    /**
     * Written by apply, makeLists, removeLists and mapRange; read through getCount.
     */
    private int count;

    public ListEditor(final Collection<Element> elements, final DocumentModifier modifier) {
        this(elements, modifier, null, null, null);
        // No elements gives 0 without a search.
        count = elements.isEmpty() ? 0 : collectRuns(new LinkedHashSet<Element>(elements)).size();
    }

    public ListEditor(final Element element, final DocumentModifier modifier) {
        this(Collections.singleton(element), modifier);
    }

    /**
     * The dialog form passes no elements, no modifier, and the picker with its suppliers; the
     * editing forms pass null for those three.
     */
    private ListEditor(final Collection<Element> elements, final DocumentModifier modifier, final JComponent component,
                       final Supplier<String> nameSupplier, final Supplier<ListStyle> styleSupplier) {
        this.elements = elements;
        this.modifier = modifier;
        this.component = component;
        this.nameSupplier = nameSupplier;
        this.styleSupplier = styleSupplier;
    }

    /**
     * The number of lists the last change made or changed (the lists the range touched, for the
     * removals); before any change, the lists around the elements.
     */
    public int getCount() {
        return count;
    }

    public void applyOrdered(final Collection<Element> elements, final Optional<ListMarkerStyle> marker, final boolean toggle)
            throws BadLocationException {
        apply(HTML.Tag.OL, elements, marker, toggle);
    }

    public void applyUnordered(final Collection<Element> elements, final Optional<ListMarkerStyle> marker, final boolean toggle)
            throws BadLocationException {
        apply(HTML.Tag.UL, elements, marker, toggle);
    }

    /**
     * The paragraphs of the elements become items of one list of the tag and marker; a list they
     * all are items of changes its tag and marker; when toggle is set and they all are items of
     * lists of the tag, they become paragraphs again.
     */
    private void apply(final HTML.Tag tag, final Collection<Element> elements, final Optional<ListMarkerStyle> marker,
                       final boolean toggle) throws BadLocationException {
        final List<Element> units = unitsOf(elements);
        // Reset before the early return, so an empty selection reports 0.
        count = 0;
        if (units.isEmpty()) {
            return;
        }
        final Set<Element> lists = new LinkedHashSet<Element>();
        boolean allItems = true;
        boolean sameTag = true;
        for (final Element unit : units) {
            // A unit counts as an item only when it is an LI directly inside a UL or OL.
            if (ElementUtils.getTag(unit) == HTML.Tag.LI && isList(unit.getParentElement())) {
                lists.add(unit.getParentElement());
                // sameTag looks only at the lists of item units.
                sameTag &= ElementUtils.getTag(unit.getParentElement()) == tag;
            } else {
                allItems = false;
            }
        }
        // The marker's typeName becomes the list-style-type; null means no style.
        final String style = marker.isPresent() ? marker.get().typeName : null;
        try {
            // Toggling off needs every unit to be an item of a list of this tag; any paragraph
            // among them makes lists instead.
            if (allItems && sameTag && toggle) {
                removeLists(units, lists);
            } else if (allItems && lists.size() == 1) {
                final Element list = lists.iterator().next();
                final Object start = list.getAttributes().getAttribute(HTML.Attribute.START);
                modifier.setListType(list.getStartOffset(), list.getEndOffset(), ElementUtils.getIndentLevel(list), tag, style,
                        start == null ? null : start.toString());
                count = 1;
            } else {
                makeLists(units, tag, style);
            }
        } catch (final IOException e) {
            // Callers get one exception type, placed at the first unit's start.
            throw new BadLocationException(e.getMessage(), units.get(0).getStartOffset());
        }
    }

    /**
     * The list items and paragraphs the elements' paragraphs belong to, in document order: the
     * nearest LI in the same cell, else the paragraph. A unit inside another is left out.
     */
    private static List<Element> unitsOf(final Collection<Element> elements) {
        final Set<Element> found = new LinkedHashSet<Element>();
        for (final Element element : elements) {
            final EditDocument doc = (EditDocument) element.getDocument();
            int offset = element.getStartOffset();
            // A do-while, so an element whose range is empty still gives its paragraph. Stops at
            // the element's end or once past the document length.
            do {
                final Element paragraph = doc.getParagraphElement(offset);
                found.add(unitOf(paragraph));
                offset = paragraph.getEndOffset();
            } while (offset < element.getEndOffset() && offset <= doc.getLength());
        }
        final List<Element> units = new ArrayList<Element>();
        for (final Element unit : found) {
            boolean inner = false;
            // A unit inside another found unit is dropped: a nested item whose outer item is also
            // found goes with the outer one.
            for (Element e = unit.getParentElement(); e != null && !inner; e = e.getParentElement()) {
                inner = found.contains(e);
            }
            // BODY is never made a list item.
            if (!inner && ElementUtils.getTag(unit) != HTML.Tag.BODY) {
                units.add(unit);
            }
        }
        // found follows the order of the collection, so the units are sorted here by start offset.
        Collections.sort(units, new Comparator<Element>() {
            @Override
            public int compare(final Element a, final Element b) {
                return a.getStartOffset() - b.getStartOffset();
            }
        });
        return units;
    }

    private static Element unitOf(final Element paragraph) {
        // The walk stops at a cell, table or body, so a paragraph in a table cell inside an item
        // is its own unit.
        for (Element e = paragraph; e != null && !isBoundary(e); e = e.getParentElement()) {
            if (ElementUtils.getTag(e) == HTML.Tag.LI) {
                return e;
            }
        }
        return paragraph;
    }

    private static boolean isBoundary(final Element e) {
        final HTML.Tag tag = ElementUtils.getTag(e);
        return tag == HTML.Tag.TD || tag == HTML.Tag.TH || tag == HTML.Tag.TABLE || tag == HTML.Tag.BODY;
    }

    static boolean isList(final Element e) {
        final HTML.Tag tag = ElementUtils.getTag(e);
        return tag == HTML.Tag.UL || tag == HTML.Tag.OL;
    }

    /**
     * Each run of neighbouring units (items count by their list) under one parent becomes one list,
     * joined with a list of the same kind just before or after it.
     */
    private void makeLists(final List<Element> units, final HTML.Tag tag, final String style)
            throws BadLocationException, IOException {
        final Map<Element, List<Element>> byParent = new LinkedHashMap<Element, List<Element>>();
        for (final Element unit : units) {
            // An item unit stands for its whole list.
            final Element top = ElementUtils.getTag(unit) == HTML.Tag.LI && isList(unit.getParentElement()) ? unit.getParentElement() : unit;
            List<Element> tops = byParent.get(top.getParentElement());
            if (tops == null) {
                tops = new ArrayList<Element>();
                byParent.put(top.getParentElement(), tops);
            }
            // Several items of one list add that list once.
            if (!tops.contains(top)) {
                tops.add(top);
            }
        }
        final List<List<Element>> runs = new ArrayList<List<Element>>();
        for (final List<Element> tops : byParent.values()) {
            List<Element> run = null;
            // -2 makes the first top always start a run, since its index is never -1.
            int last = -2;
            for (final Element top : tops) {
                final int index = ElementUtils.indexInParent(top);
                // A gap in the indexes starts a new run: indexes 2, 3, 5 give runs [2, 3] and [5].
                if (index != last + 1) {
                    run = new ArrayList<Element>();
                    runs.add(run);
                }
                run.add(top);
                last = index;
            }
        }
        for (final List<Element> run : runs) {
            final Element parent = run.get(0).getParentElement();
            final int first = ElementUtils.indexInParent(run.get(0));
            final int last = ElementUtils.indexInParent(run.get(run.size() - 1));
            // A list of the same tag and style just before or after is taken into the run, so the
            // two become one list.
            if (first > 0 && sameList(parent.getElement(first - 1), tag, style)) {
                run.add(0, parent.getElement(first - 1));
            }
            if (last < parent.getElementCount() - 1 && sameList(parent.getElement(last + 1), tag, style)) {
                run.add(parent.getElement(last + 1));
            }
        }
        // Runs are replaced from the document's end backwards, so a replacement does not move the
        // offsets of runs still to come.
        Collections.sort(runs, new Comparator<List<Element>>() {
            @Override
            public int compare(final List<Element> a, final List<Element> b) {
                return b.get(0).getStartOffset() - a.get(0).getStartOffset();
            }
        });
        final Set<Element> unitSet = new LinkedHashSet<Element>(units);
        for (final List<Element> run : runs) {
            // unitSet gives listHtml fast lookups.
            replace(run, listHtml(run, unitSet, tag, style));
        }
        // One list per run made or changed.
        count = runs.size();
    }

    /** The markup of a run made one list: items before and after the units stay in their lists. */
    private static String listHtml(final List<Element> run, final Set<Element> units, final HTML.Tag tag, final String style)
            throws BadLocationException, IOException {
        final EditDocument doc = (EditDocument) run.get(0).getDocument();
        final StringBuilder before = new StringBuilder();
        final StringBuilder items = new StringBuilder();
        final StringBuilder after = new StringBuilder();
        for (final Element top : run) {
            // A paragraph becomes one item.
            if (!isList(top)) {
                items.append(itemHtml(doc, top));
                continue;
            }
            int from = 0;
            int to = top.getElementCount() - 1;
            // A list with no unit, a neighbour taken in, goes whole into the new list. Otherwise
            // only the items from the first unit to the last.
            if (containsAny(top, units)) {
                // from < to keeps at least one item.
                while (from < to && !units.contains(top.getElement(from))) {
                    from++;
                }
                while (to > from && !units.contains(top.getElement(to))) {
                    to--;
                }
            }
            // Items before the units stay a list of their own ahead of the new one.
            before.append(partHtml(doc, top, 0, from, 0));
            for (int i = from; i <= to; i++) {
                items.append(AttributeCopier.elementHtml(doc, top.getElement(i)));
            }
            // Items after stay a list whose numbering goes on: skipped is to + 1.
            after.append(partHtml(doc, top, to + 1, top.getElementCount(), to + 1));
        }
        // The new list gets only the tag and style; the old lists' attributes stay with their
        // before and after parts.
        return before + "<" + tag + (style == null ? "" : " style=\"list-style-type: " + style + '"') + '>'
                + items + "</" + tag + '>' + after;
    }

    private static boolean containsAny(final Element list, final Set<Element> units) {
        for (int i = 0; i < list.getElementCount(); i++) {
            if (units.contains(list.getElement(i))) {
                return true;
            }
        }
        return false;
    }

    /** A paragraph as a list item: a P or implied paragraph gives its attributes and content to the LI. */
    private static String itemHtml(final EditDocument doc, final Element block) throws BadLocationException, IOException {
        final HTML.Tag tag = ElementUtils.getTag(block);
        // A P or implied paragraph gives its attributes and content to the LI. Any other block,
        // such as a heading, goes whole inside the LI.
        if (tag == HTML.Tag.P || tag == HTML.Tag.IMPLIED) {
            return "<li" + AttributeCopier.attributeString(block.getAttributes(), null) + '>'
                    + AttributeCopier.innerHtml(doc, block) + "</li>";
        }
        return "<li>" + AttributeCopier.elementHtml(doc, block) + "</li>";
    }

    /**
     * Items from to end of the list as a list of their own, or "" when there are none; an ordered
     * list continues its numbering from the item it starts with (skipped items before it).
     */
    private static String partHtml(final EditDocument doc, final Element list, final int from, final int end, final int skipped)
            throws BadLocationException, IOException {
        // No items give no markup, so no empty list is left.
        if (from >= end) {
            return "";
        }
        // A copy, so the list in the document is not changed.
        final MutableAttributeSet attributes = new SimpleAttributeSet(list.getAttributes());
        // Only an OL cut after items gets a new START; a UL, or a part from item 0, keeps its
        // attributes.
        if (skipped > 0 && ElementUtils.getTag(list) == HTML.Tag.OL) {
            final Object start = attributes.getAttribute(HTML.Attribute.START);
            // A missing START counts as 1, as does one the parser gives no number for. START 1
            // with 3 skipped items gives 4, the number the fourth item showed.
            final int first = start == null ? 1 : Numbers.intParser(start.toString().trim()).orElse(1);
            attributes.addAttribute(HTML.Attribute.START, String.valueOf(first + skipped));
        }
        final StringBuilder html = new StringBuilder("<").append(ElementUtils.getTag(list))
                .append(AttributeCopier.attributeString(attributes, null)).append('>');
        for (int i = from; i < end; i++) {
            html.append(AttributeCopier.elementHtml(doc, list.getElement(i)));
        }
        return html.append("</").append(ElementUtils.getTag(list)).append('>').toString();
    }

    /** A list of the tag whose marker style is the given one (none for none). */
    private static boolean sameList(final Element e, final HTML.Tag tag, final String style) {
        if (ElementUtils.getTag(e) != tag) {
            return false;
        }
        final Object own = e.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        // Styles compare trimmed and ignoring case. No style matches only a list with none.
        return style == null ? own == null : own != null && style.equalsIgnoreCase(own.toString().trim());
    }

    /** The item units of each list become paragraphs; the items before and after stay lists. */
    private void removeLists(final List<Element> units, final Set<Element> lists) throws BadLocationException, IOException {
        final List<Element> ordered = new ArrayList<Element>(lists);
        // Lists follow their first unit's document order, so reversing replaces later lists first
        // and keeps earlier offsets valid.
        Collections.reverse(ordered);
        for (final Element list : ordered) {
            final EditDocument doc = (EditDocument) list.getDocument();
            // Starts empty: from past the last item, to before the first.
            int from = list.getElementCount();
            int to = -1;
            for (int i = 0; i < list.getElementCount(); i++) {
                // Every item from the first unit to the last becomes paragraphs, unselected ones
                // between included: units at 1 and 3 turn items 1 to 3.
                if (units.contains(list.getElement(i))) {
                    from = Math.min(from, i);
                    to = i;
                }
            }
            final StringBuilder html = new StringBuilder(partHtml(doc, list, 0, from, 0));
            for (int i = from; i <= to; i++) {
                final Element item = list.getElement(i);
                for (int j = 0; j < item.getElementCount(); j++) {
                    final Element part = item.getElement(j);
                    // Implied paragraphs become P elements with their attributes; nested lists and
                    // other blocks are copied as they are.
                    if (ElementUtils.getTag(part) == HTML.Tag.IMPLIED) {
                        html.append("<p").append(AttributeCopier.attributeString(part.getAttributes(), null)).append('>')
                                .append(AttributeCopier.innerHtml(doc, part)).append("</p>");
                    } else {
                        html.append(AttributeCopier.elementHtml(doc, part));
                    }
                }
            }
            // Items after the units keep their numbers through partHtml's START.
            html.append(partHtml(doc, list, to + 1, list.getElementCount(), to + 1));
            replace(Collections.singletonList(list), html.toString());
        }
        // One per list the units were taken out of.
        count = lists.size();
    }

    /**
     * Puts the markup in after the neighbouring elements, then takes them out, so a caret inside
     * them ends up at the start of the markup. Elements that end the document get the markup before
     * them: markup appended at the end would go into their last paragraph.
     */
    private void replace(final List<Element> run, final String html) throws BadLocationException {
        final Element parent = run.get(0).getParentElement();
        final Element last = run.get(run.size() - 1);
        // An element reaching the implied end lies past the length.
        final boolean atEnd = last.getEndOffset() > last.getDocument().getLength();
        // The markup goes into the same parent; firstTag gives its outermost tag.
        modifier.insertHtml(atEnd ? run.get(0).getStartOffset() : last.getEndOffset(), html, firstTag(html), parent);
        for (final Element element : run) {
            // Removed only after the insert, so the caret moves to the markup's start.
            modifier.remove(element);
        }
    }

    private static HTML.Tag firstTag(final String html) {
        // Skips the '<' at 0 and reads the name: "<ol style=…>" gives "ol", then HTML.Tag.OL.
        int end = 1;
        while (end < html.length() && Character.isLetterOrDigit(html.charAt(end))) {
            end++;
        }
        return HTML.getTag(html.substring(1, end));
    }

    // ---- runs

    /**
     * The lists of the elements, in document order: for each, the list it is in or is (the
     * nearest), and every list inside that one.
     */
    public SortedSet<ListRun> collectRuns(final Set<Element> elements) {
        final SortedSet<ListRun> runs = new TreeSet<ListRun>(DOCUMENT_ORDER);
        final Set<Element> seen = new LinkedHashSet<Element>();
        for (final Element element : elements) {
            // An element inside no list is searched itself for lists.
            final Element list = ElementUtils.getParentList(element);
            addLists(list == null ? element : list, runs, seen);
        }
        return runs;
    }

    private static void addLists(final Element element, final SortedSet<ListRun> runs, final Set<Element> seen) {
        // seen keeps a list from being added twice when several elements reach it.
        if (isList(element) && seen.add(element)) {
            runs.add(new ListRun(element));
        }
        for (int i = 0; i < element.getElementCount(); i++) {
            // Leaves hold no elements, so they are not searched.
            if (!element.getElement(i).isLeaf()) {
                addLists(element.getElement(i), runs, seen);
            }
        }
    }

    // ---- removals

    /**
     * Takes the text from start to end out: list items, lists and paragraphs it holds whole go as
     * elements, an empty one of the first one's kind (an item for items, else a paragraph) taking
     * their place unless the range runs from the first one's start to the next block's; the ends go
     * as text. Gives the caret offset afterwards, where typing goes on.
     */
    public int mapRange(final int start, final int end) throws BadLocationException {
        if (elements.isEmpty() || start >= end) {
            // Nothing to remove: the caret stays at start and count keeps its value.
            return start;
        }
        final EditDocument doc = (EditDocument) elements.iterator().next().getDocument();
        final Set<Element> touched = new LinkedHashSet<Element>();
        // The touched lists are counted over the whole document before the change, because the
        // removal takes their elements away.
        for (final ListRun run : collectRuns(Collections.singleton(doc.getDefaultRootElement()))) {
            // The overlap is strict, so a list ending exactly at start is not counted.
            if (run.getStartOffset() < end && run.getEndOffset() > start) {
                touched.add(run.getElement());
            }
        }
        final List<Element> whole = new ArrayList<Element>();
        wholeElements(ElementUtils.findBody(doc), start, end, whole);
        if (whole.isEmpty()) {
            // No whole blocks: the range goes as text, and line breaks are mended.
            LineBreaks.remove(doc, modifier, start, end);
        } else {
            final Element firstWhole = whole.get(0);
            final int first = firstWhole.getStartOffset();
            // The range runs on past the last whole block into the next one.
            final boolean endsInside = end > whole.get(whole.size() - 1).getEndOffset();
            // A Position follows the range end through the inserts and removals below.
            final Position rest = doc.createPosition(end);
            // The place is an empty item when the first whole block is an item, else a paragraph.
            final HTML.Tag place = ElementUtils.getTag(firstWhole) == HTML.Tag.LI ? HTML.Tag.LI : HTML.Tag.P;
            // Whole blocks to the start of the next one leave no place: typing goes on there.
            final boolean noPlace = first == start && whole.get(whole.size() - 1).getEndOffset() == end && end < doc.getLength();
            if (!noPlace) {
                // The place goes in at the first block's start and parent, before the blocks are
                // removed.
                modifier.insertHtml(first, "<" + place + "></" + place + '>', place, firstWhole.getParentElement());
            }
            // Removed from last to first.
            for (int i = whole.size() - 1; i >= 0; i--) {
                modifier.remove(whole.get(i));
            }
            // The text left at either end joins the place, so the paragraphs around it become one.
            if (endsInside || first > start) {
                // From start through the tail up to where the range end moved; or, with text only
                // before the blocks, up to their start.
                modifier.remove(start, endsInside ? rest.getOffset() : first);
                LineBreaks.fixLineBreak(doc, start);
            }
        }
        count = touched.size();
        // Removals at the document's end can leave start past the length.
        return Math.min(start, doc.getLength());
    }

    /** The outermost block elements (list, item or paragraph) lying whole inside start to end. */
    private static void wholeElements(final Element parent, final int start, final int end, final List<Element> whole) {
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getElementCount(); i++) {
            final Element child = parent.getElement(i);
            // Leaves and children outside the range are skipped.
            if (child.isLeaf() || child.getEndOffset() <= start || child.getStartOffset() >= end) {
                continue;
            }
            // The end is clamped to the length, so a block that ends the document counts as whole
            // when the range reaches the length.
            final int childEnd = Math.min(child.getEndOffset(), child.getDocument().getLength());
            // Cells, tables and body are never taken whole, and tables are not searched. A range
            // through a table leaves its content to the text removal.
            if (child.getStartOffset() >= start && childEnd <= end && !isBoundary(child)) {
                whole.add(child);
            } else if (ElementUtils.getTag(child) != HTML.Tag.TABLE) {
                wholeElements(child, start, end, whole);
            }
        }
    }

    /**
     * Takes the selected items out: an item whose text is selected to its end goes whole, with
     * the rest of the range from start to end. Gives the caret offset afterwards.
     */
    public int mapSelection(final List<Element> selected, final int start, final int end) throws BadLocationException {
        int to = end;
        for (final Element element : selected) {
            final Element item = ElementUtils.findAncestor(HTML.Tag.LI, element);
            // The item's end less its line break is compared: an item from 10 to 20 selected from
            // 10 to 19 extends the range to 20, so the item goes whole.
            if (item != null && item.getStartOffset() >= start && item.getEndOffset() - 1 <= end) {
                to = Math.max(to, item.getEndOffset());
            }
        }
        // selected must hold at least one element. The extended end is capped at the document
        // length.
        return mapRange(start, Math.min(to, ((EditDocument) selected.get(0).getDocument()).getLength()));
    }

    /** The offset moved into the text of the list: before the list to its start, after it to its last character. */
    public int mapOffset(final int offset) {
        final ListRun outer = elements.isEmpty() ? null : outermost(collectRuns(new LinkedHashSet<Element>(elements)));
        if (outer == null) {
            return offset;
        }
        // A list from 30 to 50 maps 10 to 30 and 70 to 49.
        return Math.max(outer.getStartOffset(), Math.min(offset, outer.getEndOffset() - 1));
    }

    private static ListRun outermost(final SortedSet<ListRun> runs) {
        ListRun outer = null;
        for (final ListRun run : runs) {
            // The lowest level wins; a tie keeps the earlier list, since the runs come in document
            // order.
            if (outer == null || run.getLevel() < outer.getLevel()) {
                outer = run;
            }
        }
        return outer;
    }

    // ---- the list dialog's picker

    /**
     * The list style picker of the list dialog: one button per style, the list's style chosen.
     * Picking another style tells the class combo and the number row (the row's fields take the
     * new numbering).
     */
    public static ListEditor create(final ListDialogModel model, final Optional<ListRow> row, final ListControls controls) {
        // An array, so the button actions can change the pick and the supplier can read it. With
        // no list style, the default bullets are picked.
        final ListStyle[] picked = {model.listState.action.orElseValue(ListStyle.ulDefault)};
        final List<ListStyleChoice> choices = new ArrayList<ListStyleChoice>(ListStyleChoice.unorderedChoices());
        final int bullets = choices.size();
        choices.addAll(ListStyleChoice.orderedChoices());
        // Enough columns for the longer row: 4 bullets and 6 numberings give 6 columns.
        final int columns = Math.max(bullets, choices.size() - bullets);
        // Bullets on the first row, numberings on the second.
        final JPanel panel = new JPanel(new GridLayout(2, columns, 4, 4));
        panel.setOpaque(false);
        final ButtonGroup group = new ButtonGroup();
        for (final ListStyleChoice choice : choices) {
            // After the last bullet, empty panels fill the first row, so the numberings start on
            // the second.
            if (panel.getComponentCount() == bullets) {
                while (panel.getComponentCount() < columns) {
                    panel.add(new JPanel());
                }
            }
            final Action action = new AbstractAction(choice.label, choice.icon.orElseValue(null)) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    picked[0] = choice.type;
                    final ListState state = ListState.create(Optional.of(choice.type), Maybe.<Integer>none(), Maybe.<Integer>none(),
                            model.listState.editor);
                    controls.sourceSupplier.consume(state);
                    // Runs once when a row is given, else not at all.
                    for (final ListRow r : row) {
                        r.changeListener.consume(state);
                    }
                }
            };
            action.putValue(Action.SHORT_DESCRIPTION, choice.label);
            final JToggleButton button = new JToggleButton(action);
            button.setUI(ListButtonUiFactory.createToggleButtonUI(ListStyleChoice.SMALL_ICON_SIZE));
            button.setPreferredSize(ListStyleChoice.LARGE_ICON_SIZE.getDimension());
            // Only the current style's button starts selected; the group keeps one selected.
            button.setSelected(choice.type == picked[0]);
            group.add(button);
            panel.add(button);
        }
        // Empty panels fill the second row too, so the grid keeps 2 rows of equal cells.
        while (panel.getComponentCount() < 2 * columns) {
            panel.add(new JPanel());
        }
        // The dialog form holds no elements and no modifier; only the component and the two
        // suppliers serve it.
        return new ListEditor(Collections.<Element>emptyList(), null, panel, new Supplier<String>() {
            @Override
            public String get() {
                final Object item = controls.combo.getSelectedItem();
                // A combo item may be an Action that carries its value under "value".
                final Object value = item instanceof Action ? ((Action) item).getValue("value") : item;
                final String name = value == null ? "" : value.toString();
                final int dot = name.indexOf('.');
                // The class is the text after the first dot: "ol.steps" gives "steps". No dot, a
                // dot at the end, or no item give null.
                return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
            }
        }, new Supplier<ListStyle>() {
            @Override
            public ListStyle get() {
                return picked[0];
            }
        });
    }
}
