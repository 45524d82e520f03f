/*
 * Collects list attribute changes for the paragraphs of a range and applies them in one pass.
 * paragraphs walks the range paragraph by paragraph, finds each one's enclosing LI and its list,
 * and counts the UL and OL elements from that list upward to get the nesting level. It hands out
 * ListParagraph objects bound to this session, and those call change. change records at most one
 * tag, style and start triple per list element. close then writes every recorded triple to its
 * list and empties the record, so close has to follow all the changes.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditDocument;

import app.editor.MapAttributeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Gathers the list changes of one operation, one per list element, and makes them on close.
 */
public final class ListEditSession {

    private final EditDocument doc;
    /**
     * Keyed by list element in the order first changed; each value is {tag, list-style-type,
     * start}, and any of the three may be null.
     */
    private final Map<Element, Object[]> changes = new LinkedHashMap<Element, Object[]>();

    ListEditSession(EditDocument doc) {
        this.doc = doc;
    }

    /**
     * The paragraphs from start to end that lie in a list item.
     */
    Iterable<ListParagraph> paragraphs(int start, int end) {
        final List<ListParagraph> result = new ArrayList<ListParagraph>();
        int offset = start;
        do {
            final Element paragraph = doc.getParagraphElement(offset);
            Element item = paragraph;
            // Climbs from the paragraph to its nearest LI ancestor; a paragraph outside any list
            // item ends with item null and is skipped.
            while (item != null && item.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.LI) {
                item = item.getParentElement();
            }
            if (item != null && item.getParentElement() != null) {
                final Element list = item.getParentElement();
                int level = 0;
                // Counts the list itself and every UL or OL above it: a top-level list gives 1,
                // and a list inside an item of that list gives 2.
                for (Element e = list; e != null; e = e.getParentElement()) {
                    final Object tag = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
                    if (tag == HTML.Tag.UL || tag == HTML.Tag.OL) level++;
                }
                if (level > 0) result.add(new ListParagraph(this, list, level));
            }
            // The end offset of one paragraph is the start of the next; the loop body runs once
            // even when start equals end, so an empty range still gives the paragraph at start.
            offset = paragraph.getEndOffset();
        } while (offset < end && offset <= doc.getLength());
        return result;
    }

    void change(Element list, HTML.Tag tag, String listStyleType, String startValue) {
        // A second change for the same list is ignored, so the first one made in the session wins.
        if (!changes.containsKey(list)) changes.put(list, new Object[] {tag, listStyleType, startValue});
    }

    public void close() {
        for (Map.Entry<Element, Object[]> entry : changes.entrySet()) {
            final Object[] change = entry.getValue();
            final MutableAttributeSet added = new MapAttributeSet();
            final Collection<Object> removed = new ArrayList<Object>();
            // A null tag leaves the element's name as it is, while a null style or start goes into
            // removed, so the old value is taken off.
            if (change[0] != null) added.addAttribute(AttributeSet.NameAttribute, change[0]);
            if (change[1] != null) doc.getStyleSheet().addCSSAttribute(added, CSS.Attribute.LIST_STYLE_TYPE, (String) change[1]);
            else removed.add(CSS.Attribute.LIST_STYLE_TYPE);
            if (change[2] != null) added.addAttribute(HTML.Attribute.START, change[2]);
            else removed.add(HTML.Attribute.START);
            doc.setElementAttributes(entry.getKey(), added, removed);
        }
        // Emptied so that a second close makes no change twice.
        changes.clear();
    }
}
