package com.lorvoria.editlive.java2.editor.operation;

import app.editor.MapAttributeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * A paragraph of a list item, with the list that holds it and how deep that list is nested.
 */
public final class ListParagraph {

    private final ListEditSession session;
    private final Element list;
    private final int level;

    ListParagraph(ListEditSession session, Element list, int level) {
        this.session = session;
        this.list = list;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public HTML.Tag getTag() {
        return (HTML.Tag) list.getAttributes().getAttribute(AttributeSet.NameAttribute);
    }

    /**
     * The list's attributes, with the list style type and start as plain strings.
     */
    public AttributeSet getAttributes() {
        final AttributeSet attributes = list.getAttributes();
        final MutableAttributeSet result = new MapAttributeSet();
        // A new set, so changes to it do not reach the document.
        result.addAttributes(attributes);
        final Object style = attributes.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        // The document can hold these values as other objects; callers get their string form.
        if (style != null) result.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, style.toString());
        final Object start = attributes.getAttribute(HTML.Attribute.START);
        if (start != null) result.addAttribute(HTML.Attribute.START, start.toString());
        return result;
    }

    /**
     * Gives the list this tag (null keeps it), style type and start (null removes them); the
     * change is made when the session closes.
     */
    public void applyListType(HTML.Tag tag, String listStyleType, String startValue) {
        // Paragraphs of one list share its element, so only the first call per list in a session
        // takes effect.
        session.change(list, tag, listStyleType, startValue);
    }
}
