package com.lorvoria.editlive.java2.editor.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.html.HTML;

/** What a ListStyle makes: the list element (UL or OL) and its marker styles, none for the default style. */
public final class ListStyleDefinition {

    /** The list element of a style. */
    public static final class ListElement {
        public final ListTag listTag;
        public final HTML.Tag tag;

        private ListElement(final ListTag listTag) {
            this.listTag = listTag;
            this.tag = listTag.htmlTag;
        }
    }

    public final ListStyle style;
    public final ListElement element;
    public final List<ListStyleValue> styles;

    private ListStyleDefinition(final ListStyle style) {
        this.style = style;
        this.element = new ListElement(style.listTag);
        final List<ListStyleValue> values = new ArrayList<ListStyleValue>(1);
        // One value per marker style, in the style's own order. A default style gives an empty
        // list.
        for (final ListMarkerStyle marker : style.markerStyle) {
            values.add(ListStyleValue.of(marker));
        }
        // Read-only, so users of a shared definition cannot change it.
        this.styles = Collections.unmodifiableList(values);
    }

    public static ListStyleDefinition of(final ListStyle style) {
        return new ListStyleDefinition(style);
    }

    public ListType getListType() {
        // Defers to the style, so the two never disagree.
        return style.toListType();
    }
}
