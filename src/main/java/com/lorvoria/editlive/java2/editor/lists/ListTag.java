/*
 * Maps the two list kinds to their Swing HTML tags, and reads a list kind back from an attribute
 * set.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.ElementUtils;

import app.editor.Function;
import app.editor.Iterables;
import app.editor.Optional;

import java.util.Arrays;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

public enum ListTag {

    ul(HTML.Tag.UL),
    ol(HTML.Tag.OL);

    public final HTML.Tag htmlTag;
    /** The same tag, under the name the list dialog reads. */
    public final HTML.Tag tag;

    private ListTag(HTML.Tag tag) {
        this.htmlTag = tag;
        this.tag = tag;
    }

    /**
     * Compares the attribute set's tag by identity with each value's htmlTag in declaration order;
     * any tag other than UL or OL, such as LI, gives empty.
     */
    public static Optional<ListTag> fromAttributes(AttributeSet attrs) {
        final HTML.Tag tag = ElementUtils.getTagOfAttributes(attrs);
        return Iterables.findFirst(new Function<ListTag, Boolean>() {
            public Boolean apply(ListTag listTag) {return listTag.htmlTag == tag;}
        }, Arrays.asList(values()));
    }

}
