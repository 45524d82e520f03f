/*
 * Indents or outdents the list items of a range. It rebuilds the HTML of the list around them and
 * sets it back with a single setOuterHTML call. apply passes delta to move, which gathers the
 * items of the first item's list and then calls indent, outdent or, for a top-level list,
 * leaveList. Outdents go through replaceList, which keeps the old list's HTML, offsets and depth
 * so that undo can rebuild it with restoreList. An indent is undone by moving the range the other
 * way.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Moves the list items of a range one level in (delta 1) or out (delta -1). Indented items go into
 * a list inside the item before them; outdented ones follow the item that held their list.
 */
public final class TextInsertion extends RangeOperation {

    /**
     * The sign picks the direction: a positive value indents, and zero or a negative value
     * outdents.
     */
    private final int delta;
    /** The list as it was before an outdent, for undo; else null. */
    private String leftList;
    /**
     * The offset, length and element depth of the replaced list; restoreList uses them to find the
     * elements made in its place.
     */
    private int leftStart;
    private int leftLength;
    private int leftDepth;

    public TextInsertion(int startOffset, int endOffset, int level, int delta, HTML.Tag listTag) {
        setStart(startOffset);
        this.endOffset = endOffset;
        extendBy(level);
        this.delta = delta;
        this.listTag = listTag;
    }

    public int getDelta() {
        return delta;
    }

    /**
     * The list level the items were at.
     */
    public int getLength() {
        // The list level, not a count of characters.
        return getExtent();
    }

    @Override
    public boolean apply(EditDocument doc) throws BadLocationException {
        // A move that changes nothing leaves the operation unapplied, so a later undo does
        // nothing.
        final boolean moved = move(doc, delta);
        setApplied(moved);
        return moved;
    }

    @Override
    public void undo(EditDocument doc) throws BadLocationException {
        // An outdent that saved its list is undone by putting that list back whole; otherwise the
        // items are moved back the other way.
        if (isApplied() && leftList != null) {
            restoreList(doc);
        } else if (isApplied()) {
            move(doc, -delta);
        }
        setApplied(false);
    }

    private boolean move(EditDocument doc, int direction) throws BadLocationException {
        final List<Element> items = itemsIn(doc);
        // With no list item in the range there is nothing to move, and apply reports false.
        if (items.isEmpty()) return false;
        try {
            return direction > 0 ? indent(doc, items) : outdent(doc, items);
        } catch (IOException e) {
            throw new BadLocationException(e.getMessage(), getStartAffectedRange());
        }
    }

    /**
     * The list items of the range that share the list of the first one.
     */
    private List<Element> itemsIn(EditDocument doc) {
        final List<Element> items = new ArrayList<Element>();
        int offset = getStartAffectedRange();
        do {
            final Element paragraph = doc.getParagraphElement(offset);
            final Element item = ElementUtils.findAncestor(HTML.Tag.LI, paragraph);
            // Items of other lists, such as ones nested deeper in the range, are left out; an item
            // with several paragraphs is added only once.
            if (item != null && !items.contains(item) && (items.isEmpty() || item.getParentElement() == items.get(0).getParentElement())) {
                items.add(item);
            }
            offset = paragraph.getEndOffset();
        } while (offset < getEndAffectedRange() && offset <= doc.getLength());
        return items;
    }

    private boolean indent(EditDocument doc, List<Element> items) throws BadLocationException, IOException {
        final Element list = items.get(0).getParentElement();
        final int first = indexOf(list, items.get(0));
        // The first item of a list has no item before it to nest under, so it cannot be indented.
        if (first == 0) return false;
        // The new inner list takes listTag when one is given, otherwise the tag of the current
        // list.
        final HTML.Tag tag = listTag != null ? listTag : ElementUtils.getTag(list);
        final StringBuilder html = new StringBuilder(openTag(list));
        for (int i = 0; i < list.getElementCount(); i++) {
            final Element child = list.getElement(i);
            if (items.contains(child)) continue;
            // The item before the first moved one loses its closing tag, so the inner list holding
            // all moved items goes inside it. Example: with items A, B and C, where B and C are
            // moved, the result is <ul><li>A<ul><li>B</li><li>C</li></ul></li></ul>.
            if (i == first - 1) {
                html.append(withoutEnd(outerHtml(doc, child))).append('<').append(tag).append('>');
                for (Element item : items) html.append(outerHtml(doc, item));
                html.append("</").append(tag).append("></li>");
            } else {
                html.append(outerHtml(doc, child));
            }
        }
        // The outer list closes with its own tag, whatever tag the inner list got.
        html.append("</").append(ElementUtils.getTag(list)).append('>');
        // Set directly rather than through replaceList, so nothing is kept for restoreList, and
        // undo outdents instead.
        doc.setOuterHTML(list, html.toString());
        return true;
    }

    private boolean outdent(EditDocument doc, List<Element> items) throws BadLocationException, IOException {
        final Element list = items.get(0).getParentElement();
        final Element holder = list.getParentElement();
        // A list that is not held in an LI is top level, so its items leave the list altogether.
        if (ElementUtils.getTag(holder) != HTML.Tag.LI) return leaveList(doc, items, list);
        final Element outer = holder.getParentElement();
        final int first = indexOf(list, items.get(0));
        final int last = indexOf(list, items.get(items.size() - 1));
        final HTML.Tag tag = ElementUtils.getTag(list);
        // The whole list around the holding item is rebuilt, because the moved items become
        // siblings that follow the holder.
        final StringBuilder html = new StringBuilder(openTag(outer));
        for (int i = 0; i < outer.getElementCount(); i++) {
            final Element child = outer.getElement(i);
            if (child != holder) {
                html.append(outerHtml(doc, child));
                continue;
            }
            html.append(openTag(holder));
            for (int j = 0; j < holder.getElementCount(); j++) {
                final Element part = holder.getElement(j);
                if (part != list) {
                    // The item's own text stays bare: written as a p it would stay one after the list goes.
                    html.append(ElementUtils.isImpliedParagraph(part) ? AttributeCopier.innerHtml(doc, part) : outerHtml(doc, part));
                } else if (first > 0) {
                    // Items before the moved ones stay nested in the holder; when there are none,
                    // the inner list is left out.
                    html.append(openTag(list));
                    for (int k = 0; k < first; k++) html.append(outerHtml(doc, list.getElement(k)));
                    html.append("</").append(tag).append('>');
                }
            }
            html.append("</li>");
            // Example: for A holding the list B, C, D with only C moved, the result is A holding
            // B, then C holding D.
            for (int k = first; k <= last; k++) {
                final String item = outerHtml(doc, list.getElement(k));
                // Every moved item except the last is written unchanged, and the last one is too
                // when it ends the list.
                if (k < last || last == list.getElementCount() - 1) {
                    html.append(item);
                } else {
                    // Items after the outdented ones stay below the last of them.
                    html.append(withoutEnd(item)).append(openTag(list));
                    for (int m = last + 1; m < list.getElementCount(); m++) html.append(outerHtml(doc, list.getElement(m)));
                    html.append("</").append(tag).append("></li>");
                }
            }
        }
        html.append("</").append(ElementUtils.getTag(outer)).append('>');
        // Goes through replaceList so that undo can restore the outer list as it was.
        replaceList(doc, outer, html.toString());
        return true;
    }

    /**
     * Top-level items outdented leave the list as paragraphs; the items before and after them stay
     * lists of their own (an ordered one numbering on).
     */
    private boolean leaveList(EditDocument doc, List<Element> items, Element list) throws BadLocationException, IOException {
        final int first = indexOf(list, items.get(0));
        final int last = indexOf(list, items.get(items.size() - 1));
        final HTML.Tag tag = ElementUtils.getTag(list);
        final StringBuilder html = new StringBuilder();
        // Items before the moved ones keep the original list's opening tag and attributes.
        if (first > 0) {
            html.append(openTag(list));
            for (int k = 0; k < first; k++) html.append(outerHtml(doc, list.getElement(k)));
            html.append("</").append(tag).append('>');
        }
        for (int k = first; k <= last; k++) {
            final Element item = list.getElement(k);
            // Each moved item is replaced by its children, so its paragraphs and any lists nested
            // in it end up outside the list.
            for (int j = 0; j < item.getElementCount(); j++) html.append(outerHtml(doc, item.getElement(j)));
        }
        if (last < list.getElementCount() - 1) {
            final MutableAttributeSet rest = new SimpleAttributeSet(list.getAttributes().copyAttributes());
            // The rest of an ordered list carries on the numbering. With start 3 and last 1, it
            // starts at 3 + 1 + 1 = 5, since the items at indexes 0 and 1 were numbered 3 and 4.
            if (tag == HTML.Tag.OL) {
                final Object start = rest.getAttribute(HTML.Attribute.START);
                int from = 1;
                try {
                    from = start == null ? 1 : Integer.parseInt(start.toString().trim());
                } catch (NumberFormatException e) {
                    // a start that is no number counts from 1, as the list view does
                }
                rest.addAttribute(HTML.Attribute.START, String.valueOf(from + last + 1));
            }
            html.append('<').append(tag).append(AttributeCopier.attributeString(rest, null)).append('>');
            for (int k = last + 1; k < list.getElementCount(); k++) html.append(outerHtml(doc, list.getElement(k)));
            html.append("</").append(tag).append('>');
        }
        replaceList(doc, list, html.toString());
        return true;
    }

    /** Puts the HTML in place of the list, keeping the list as it was for restoreList. */
    private void replaceList(EditDocument doc, Element list, String html) throws BadLocationException, IOException {
        // Read before the replacement, while the list is still in the document.
        leftList = outerHtml(doc, list);
        leftStart = list.getStartOffset();
        leftLength = list.getEndOffset() - leftStart;
        leftDepth = ElementUtils.depthOf(list);
        doc.setOuterHTML(list, html);
    }

    /** Undo of an outdent: the elements made from the list give way to it again. */
    private void restoreList(EditDocument doc) throws BadLocationException {
        // Climbs from the paragraph at the old start to the depth the list had, which reaches the
        // first element made in its place.
        Element first = doc.getParagraphElement(leftStart);
        while (ElementUtils.depthOf(first) > leftDepth) first = first.getParentElement();
        final Element parent = first.getParentElement();
        final List<Element> made = new ArrayList<Element>();
        // Collects that element and the siblings after it that start before the old end; these are
        // what the replacement produced.
        for (int i = indexOf(parent, first); i < parent.getElementCount() && parent.getElement(i).getStartOffset() < leftStart + leftLength; i++) {
            made.add(parent.getElement(i));
        }
        try {
            // The first element takes the saved list and the others are removed after it, so the
            // list returns to where the first one stood.
            doc.setOuterHTML(made.get(0), leftList);
        } catch (IOException e) {
            throw new BadLocationException(e.getMessage(), leftStart);
        }
        for (int i = 1; i < made.size(); i++) doc.removeElement(made.get(i));
        // Cleared so that a later undo moves the items instead of restoring again.
        leftList = null;
    }

    private static int indexOf(Element parent, Element child) {
        for (int i = 0; i < parent.getElementCount(); i++) {
            if (parent.getElement(i) == child) return i;
        }
        return -1;
    }

    private static String outerHtml(EditDocument doc, Element element) throws IOException, BadLocationException {
        final MutableAttributeSet attributes = new SimpleAttributeSet(element.getAttributes().copyAttributes());
        return ElementUtils.buildOuterHtml(doc, attributes, element);
    }

    private static String openTag(Element element) throws IOException {
        return AttributeCopier.openTag(element);
    }

    private static String withoutEnd(String itemHtml) {
        // Takes the last closing tag in any case, which is the item's own, so closing tags of
        // nested items stay; HTML with no closing tag is returned whole.
        final int end = itemHtml.toLowerCase().lastIndexOf("</li>");
        return end < 0 ? itemHtml : itemHtml.substring(0, end);
    }

    @Override
    protected RangeOperation splitRange(int startOffset, int endOffset) {
        // The piece covers the new bounds with the same level, direction and list tag.
        final TextInsertion piece = new TextInsertion(startOffset, endOffset, getExtent(), delta, listTag);
        link(piece);
        return piece;
    }

    @Override
    public String getTypeName() {
        return "indent";
    }
}
