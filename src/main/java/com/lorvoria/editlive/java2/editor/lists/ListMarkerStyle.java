/*
 * Enumerates the list marker styles, each tied to ul or ol, with a CSS list-style-type name and an
 * HTML type-attribute marker. Lookups scan the values in declaration order and return the first
 * match. fromAttributes passes the CSS-name lookup to Coalesce.coalesce ahead of the
 * type-attribute lookup.
 */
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

public enum ListMarkerStyle {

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

    /**
     * Returns the styles of one list kind in declaration order; for example, ol gives the five
     * from decimal to upperRoman.
     */
    private static List<ListMarkerStyle> stylesFor(final ListTag lt) {
        return Lists2.filter(new Function<ListMarkerStyle, Boolean>() {
            public Boolean apply(ListMarkerStyle value) {
                return value.listTag == lt;
            }
        }, Arrays.asList(ListMarkerStyle.values()));
    }

    public static Optional<ListMarkerStyle> findByTypeName(final String name) {
        return filterStyles(new Function<ListMarkerStyle, Boolean>() {
            public Boolean apply(ListMarkerStyle value) {
                // Names compare without regard to case; a null name matches nothing, since
                // equalsIgnoreCase(null) is false.
                return value.typeName.equalsIgnoreCase(name);
            }
        });
    }

    public static Optional<ListMarkerStyle> findByMarker(final String marker) {
        return filterStyles(new Function<ListMarkerStyle, Boolean>() {
            public Boolean apply(ListMarkerStyle value) {
                // Ordered markers differ only by case (a and A, i and I), so ol markers compare
                // case-sensitively, while ul markers such as disc ignore case.
                return value.listTag == ListTag.ol ? value.marker.equals(marker) : value.marker.equalsIgnoreCase(marker);
            }
        });
    }

    public static Optional<ListMarkerStyle> fromAttributes(AttributeSet attrs) {
        final String markerStyle = (String) attrs.getAttribute(HTML.Attribute.TYPE);
        final String listStyleType = (String) attrs.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
        return Coalesce.coalesce(
            new Function<Unit, Optional<ListMarkerStyle>>() {public Optional<ListMarkerStyle> apply(Unit unit) {
                return findByTypeName(listStyleType);
            }},
            new Function<Unit, Optional<ListMarkerStyle>>() {public Optional<ListMarkerStyle> apply(Unit unit) {
                return findByMarker(markerStyle);
            }}
        ).apply(Unit.INSTANCE);
    }

    private static Optional<ListMarkerStyle> filterStyles(Function<ListMarkerStyle, Boolean> m) {
        return Iterables.findFirst(m, Arrays.asList(values()));
    }

    public final ListTag listTag;
    public final String typeName;
    /**
     * Private and read only by findByMarker, unlike the public listTag and typeName.
     */
    private String marker;

    ListMarkerStyle(ListTag listTag, String typeName, String marker) {
        this.listTag = listTag;
        this.typeName = typeName;
        this.marker = marker;
    }

}
