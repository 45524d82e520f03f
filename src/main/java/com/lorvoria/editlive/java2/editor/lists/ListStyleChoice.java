/*
 * Describes the entries offered when choosing a list style: a localized label looked up by message
 * id, the ListStyle the entry selects, and an optional pair of icons. orderedChoices and
 * unorderedChoices build new lists on every call. Each list starts with the default style, which
 * has no icons, followed by one entry with both icons per marker style. The two suppliers return
 * these lists on demand.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.EditorIcons;
import app.editor.MathUtil;
import app.editor.Messages;
import app.editor.Optional;
import app.editor.Supplier;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public class ListStyleChoice {

    public final String label;
    /**
     * Both icons are present or both are absent, because the Icon overload of create fills both
     * and the short overload fills neither.
     */
    public final Optional<Icon> icon;
    public final Optional<Icon> altIcon;
    
    public final ListStyle type;

    private ListStyleChoice(String label, Optional<Icon> icon, Optional<Icon> altIcon, ListStyle type) {
        this.label = label;
        this.icon = icon;
        this.altIcon = altIcon;
        this.type = type;
    }

    /**
     * Resolves the label through Messages when the choice is created, so each call of
     * orderedChoices or unorderedChoices reads the messages again.
     */
    private static ListStyleChoice create(
            int labelId,
            ListStyle type,
            Optional<Icon> icon,
            Optional<Icon> altIcon
    ) {
        return new ListStyleChoice(Messages.getMessage(labelId), icon, altIcon, type);
    }

    private static ListStyleChoice create(
            int labelId,
            ListStyle type,
            Icon icon,
            Icon altIcon
    ) {
        // Wraps both icons with Optional.of, so entries built here carry both.
        return create(labelId, type, Optional.of(icon), Optional.of(altIcon));
    }

    private static ListStyleChoice create(
            int labelId,
            ListStyle type
    ) {
        return create(labelId, type, Optional.<Icon>empty(), Optional.<Icon>empty());
    }

    /**
     * Box sizes of 80 by 80 and 86 by 86, of the MathUtil type that ListButtonUiFactory takes as
     * its painted box size.
     */
    public static final MathUtil SMALL_ICON_SIZE = MathUtil.of(80, 80);
    public static final MathUtil LARGE_ICON_SIZE = MathUtil.of(86, 86);

    /**
     * Returns a fixed-size list from Arrays.asList whose order is the display order; olDefault
     * comes first and has no icons.
     */
    public static List<ListStyleChoice> orderedChoices() {
        return Arrays.asList(
            create(1649, ListStyle.olDefault),
            create(1631, ListStyle.olDecimal, EditorIcons.getOlDecimalIcon(), EditorIcons.getDecimalIcon()),
            create(1633, ListStyle.olUpperAlpha, EditorIcons.getOlUpperAlphaIcon(), EditorIcons.getUpperAlphaIcon()),
            create(1632, ListStyle.olLowerAlpha, EditorIcons.getOlLowerAlphaIcon(), EditorIcons.getLowerAlphaIcon()),
            create(1635, ListStyle.olUpperRoman, EditorIcons.getOlUpperRomanIcon(), EditorIcons.getUpperRomanIcon()),
            create(1634, ListStyle.olLowerRoman, EditorIcons.getOlLowerRomanIcon(), EditorIcons.getLowerRomanIcon())
        );
    }

    public static List<ListStyleChoice> unorderedChoices() {
        return Arrays.asList(
                create(1648, ListStyle.ulDefault),
                create(1628, ListStyle.ulDisc, EditorIcons.getUlDiscIcon(), EditorIcons.getDiscIcon()),
                create(1629, ListStyle.ulCircle, EditorIcons.getUlCircleIcon(), EditorIcons.getCircleIcon()),
                create(1630, ListStyle.ulSquare, EditorIcons.getUlSquareIcon(), EditorIcons.getSquareIcon())
        );
    }

    /**
     * Calls orderedChoices on each get, so every caller receives new choice objects with newly
     * looked-up labels.
     */
    public static final Supplier<List<ListStyleChoice>> ORDERED_PROVIDER = new Supplier<List<ListStyleChoice>>() {
        public final List<ListStyleChoice> get() {
            return ListStyleChoice.orderedChoices();
        }
    };

    public static final Supplier<List<ListStyleChoice>> UNORDERED_PROVIDER = new Supplier<List<ListStyleChoice>>() {
        public final List<ListStyleChoice> get() {
            return ListStyleChoice.unorderedChoices();
        }
    };
}
