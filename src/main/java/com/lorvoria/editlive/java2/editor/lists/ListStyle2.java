package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Coalesce;
import app.editor.Function;
import app.editor.Iterables;
import app.editor.Lists2;
import app.editor.Optional;
import app.editor.Unit;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Each style ties a list kind to its CSS list-style-type name and its HTML type attribute marker.
 */
public enum ListStyle2 {

    disc(ListTag.ul,      "disc",        "disc"),
    circle(ListTag.ul,    "circle",      "circle"),
    square(ListTag.ul,    "square",      "square"),
    decimal(ListTag.ol,   "decimal",     "1"),
    lowerAlpha(ListTag.ol,"lower-alpha", "a"),
    upperAlpha(ListTag.ol,"upper-alpha", "A"),
    lowerRoman(ListTag.ol,"lower-roman", "i"),
    upperRoman(ListTag.ol,"upper-roman", "I");

    // the filtered style lists are built but not kept
    static {
        stylesFor(ListTag.ol);
        stylesFor(ListTag.ul);
    }

    private static List<ListStyle2> stylesFor(final ListTag lt) {
        return Lists2.filter(new Function<ListStyle2, Boolean>() {
            public Boolean apply(ListStyle2 value) {
                return value.listTag == lt;
            }
        }, Arrays.asList(ListStyle2.values()));
    }

    /**
     * Compared ignoring case, and the first match in declaration order wins. A null name matches
     * nothing and gives empty.
     */
    public static Optional<ListStyle2> findByTypeName(final String name) {
        return filterStyles(new Function<ListStyle2, Boolean>() {
            public Boolean apply(ListStyle2 value) {
                return value.typeName.equalsIgnoreCase(name);
            }
        });
    }

    /**
     * Ordered markers are case-sensitive because "a"/"A" and "i"/"I" pick lower or upper styles.
     * Unordered markers ignore case. A null marker gives empty.
     */
    public static Optional<ListStyle2> findByMarker(final String marker) {
        return filterStyles(new Function<ListStyle2, Boolean>() {
            public Boolean apply(ListStyle2 value) {
                return value.listTag == ListTag.ol ? value.marker.equals(marker) : value.marker.equalsIgnoreCase(marker);
            }
        });
    }

    /**
     * The CSS list-style-type is tried before the TYPE attribute. Both values are cast to String.
     */
    public static Optional<ListStyle2> fromAttributes(AttributeSet attrs) {
        final String markerStyle = (String) attrs.getAttribute(HTML.Attribute.TYPE);
        final String listStyleType = (String) attrs.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        return Coalesce.coalesce(
            new Function<Unit, Optional<ListStyle2>>() {public Optional<ListStyle2> apply(Unit unit) {
                return findByTypeName(listStyleType);
            }},
            new Function<Unit, Optional<ListStyle2>>() {public Optional<ListStyle2> apply(Unit unit) {
                return findByMarker(markerStyle);
            }}
        ).apply(Unit.INSTANCE);
    }

    private static Optional<ListStyle2> filterStyles(Function<ListStyle2, Boolean> m) {
        return Iterables.findFirst(m, Arrays.asList(values()));
    }

    public final ListTag listTag;
    public final String typeName;
    private String marker;

    ListStyle2(ListTag listTag, String typeName, String marker) {
        this.listTag = listTag;
        this.typeName = typeName;
        this.marker = marker;
    }

}
