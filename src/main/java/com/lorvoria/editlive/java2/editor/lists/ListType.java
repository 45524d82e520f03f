package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Optional;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

/** A list style as the list commands name it: one per ListStyle, with its kind of list (ul or ol) and tag. */
public enum ListType {
    ulDefault(ListStyle.ulDefault),
    ulDisc(ListStyle.ulDisc),
    ulCircle(ListStyle.ulCircle),
    ulSquare(ListStyle.ulSquare),
    olDefault(ListStyle.olDefault),
    olDecimal(ListStyle.olDecimal),
    olUpperAlpha(ListStyle.olUpperAlpha),
    olLowerAlpha(ListStyle.olLowerAlpha),
    olUpperRoman(ListStyle.olUpperRoman),
    olLowerRoman(ListStyle.olLowerRoman);

    /** The two kinds of list, as ListState.type holds them. */
    public static final ListTag ul = ListTag.ul;
    public static final ListTag ol = ListTag.ol;

    public final ListStyle style;
    /** The kind of list this style makes. */
    public final ListTag definition;
    /** The tag of the list element, UL or OL. */
    public final HTML.Tag tag;

    /**
     * Kind and tag are taken from the style, so each constant agrees with its ListStyle.
     */
    ListType(final ListStyle style) {
        this.style = style;
        this.definition = style.listTag;
        this.tag = style.listTag.htmlTag;
    }

    /** The style of a list element's attributes (tag, list-style-type or type); empty for anything else. */
    public static Optional<ListType> fromAttributes(final AttributeSet attributes) {
        // Empty when the attributes give no style.
        return ListStyle.fromAttributes(attributes).map(ListStyle.TO_LIST_TYPE);
    }
}
