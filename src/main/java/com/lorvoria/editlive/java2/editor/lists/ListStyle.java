/*
 * Enumerates the supported list styles as pairs of a list tag and an optional marker style, where
 * the default constant of each tag carries no marker. fromAttributes resolves a list tag from an
 * attribute set and reads the marker style from the same set. It then returns the first constant,
 * in declaration order, whose tag and marker both match. toListType and TO_LIST_TYPE translate a
 * constant into the ListType of the same name.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Function;
import app.editor.Optional;
import app.editor.Iterables;

import java.util.Arrays;

import javax.swing.text.AttributeSet;

/**
 * Canonical list styles: a list tag with an optional marker style.
 */
public enum ListStyle {
    /**
     * Declaration order is the search order in fromAttributes; each tag and marker pair appears
     * once, so at most one constant matches.
     */
    ulDefault(ListTag.ul),
    ulDisc(ListTag.ul, ListMarkerStyle.disc),
    ulCircle(ListTag.ul, ListMarkerStyle.circle),
    ulSquare(ListTag.ul, ListMarkerStyle.square),

    olDefault(ListTag.ol),
    olDecimal(ListTag.ol, ListMarkerStyle.decimal),
    olUpperAlpha(ListTag.ol, ListMarkerStyle.upperAlpha),
    olLowerAlpha(ListTag.ol, ListMarkerStyle.lowerAlpha),
    olUpperRoman(ListTag.ol, ListMarkerStyle.upperRoman),
    olLowerRoman(ListTag.ol, ListMarkerStyle.lowerRoman);

    public final ListTag listTag;
    public final Optional<ListMarkerStyle> markerStyle;

    /**
     * With no marker, the constant matches only attribute sets whose marker style is absent, so a
     * ul with a disc marker maps to ulDisc, not ulDefault.
     */
    private ListStyle(ListTag listTag) {
        this(listTag, Optional.<ListMarkerStyle>empty());
    }

    private ListStyle (ListTag listTag, ListMarkerStyle markerStyle) {
        this(listTag, Optional.of(markerStyle));
    }

    private ListStyle (ListTag listTag, Optional<ListMarkerStyle> markerStyle) {
        this.listTag = listTag;
        this.markerStyle = markerStyle;
    }

    /**
     * Empty when no list tag is found or when no constant has that tag and marker pair, for
     * example an ol with a disc marker.
     */
    public static Optional<ListStyle> fromAttributes(final AttributeSet attributes) {
        return ListTag.fromAttributes(attributes).flatMap(new Function<ListTag, Optional<ListStyle>>() {
            public final Optional<ListStyle> apply(ListTag tag) {
                final ListTag listTag = tag;
                Optional<ListMarkerStyle> markerStyle = ListMarkerStyle.fromAttributes(attributes);
                return Iterables.findFirst(
                    new ListStyleMatcher(listTag, markerStyle),
                    Arrays.asList(ListStyle.values())
                );
            }
        });
    }

    public ListType toListType() {
        switch (this) {
            case ulDefault:
                return ListType.ulDefault;
            case ulDisc:
                return ListType.ulDisc;
            case ulCircle:
                return ListType.ulCircle;
            case ulSquare:
                return ListType.ulSquare;
            case olDefault:
                return ListType.olDefault;
            case olDecimal:
                return ListType.olDecimal;
            case olUpperAlpha:
                return ListType.olUpperAlpha;
            case olLowerAlpha:
                return ListType.olLowerAlpha;
            case olUpperRoman:
                return ListType.olUpperRoman;
            case olLowerRoman:
                return ListType.olLowerRoman;
        }
        // Reached only by a constant that has no case in the switch above.
        throw new Error();
    }

    public static final Function<ListStyle, ListType> TO_LIST_TYPE = new Function<ListStyle, ListType>() {
        public final ListType apply(ListStyle listStyle) {
            return listStyle.toListType();
        }
    };
}
