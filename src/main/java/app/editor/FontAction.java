package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.text.html.StyleSheet;

/** The style (0), face (1) or size (2) drop-down: FontActionProvider's items, the one at the caret selected. */
public final class FontAction extends LorvoriaAction implements EventListener {
    private static final int FACE_AT_CARET = 22;
    private static final int SIZE_AT_CARET = 20;
    /** The element path at the caret, with its class: "p.note" (ParagraphPathEvents). */
    private static final int PATH_AT_CARET = 21;

    /** The point sizes of the HTML sizes 1 to 7. */
    private static final StyleSheet POINTS = new StyleSheet();

    private final int mode;
    private final List<LorvoriaAction> items;
    /** The block tag last reported at the caret. */
    private String block;

    public FontAction(final EditorContext context, final int mode, final EventListener listener, final Icon icon) {
        super(null, icon);
        this.mode = mode;
        final FontActionProvider provider = new FontActionProvider(context, mode, listener);
        // The items are built once, here. createStaticSubItems hands back this same list each
        // time.
        items = new ArrayList<LorvoriaAction>(provider.getActionCount());
        for (int i = 0; i < provider.getActionCount(); i++) {
            items.add(provider.getAction(i));
        }
    }

    @Override
    protected List<LorvoriaAction> createStaticSubItems() {
        return items;
    }

    @Override
    public void raiseEvent(final TextEvent event) {
        final int id = event.getActionCommand();
        // The block tag is kept so that a later path event whose styled name matches no item can
        // fall back to the plain block style.
        if (mode == 0 && id == ParagraphStyleAction.PARAGRAPH_STYLE) {
            block = event.getExtraString();
            select(block);
        } else if (mode == 0 && id == PATH_AT_CARET) {
            // The style with the class wins; without an item for it, the block's own.
            if (!select(event.getExtraString())) {
                select(block);
            }
        } else if (mode == 1 && id == FACE_AT_CARET || mode == 2 && id == SIZE_AT_CARET) {
            select(event.getExtraString());
        }
    }

    /** Selects the first item whose value is the one at the caret and deselects the others; true when one matched. */
    private boolean select(final String atCaret) {
        boolean found = false;
        for (final LorvoriaAction item : getSubItems()) {
            // The !found test makes only the first matching item selected, even when several items
            // match. A null caret value deselects every item.
            final boolean match = !found && atCaret != null && matches(item, atCaret);
            found |= match;
            item.setSelected(match);
        }
        // The drop-down's model hears the action, not its items.
        firePropertyChange("subitems", null, getSubItems());
        return found;
    }

    private boolean matches(final LorvoriaAction item, final String atCaret) {
        final Object value = item.getValue("value");
        // An item with no value never matches.
        if (value == null) {
            return false;
        }
        final String name = value.toString();
        if (mode == 1) {
            // Faces match when the whole family lists agree, ignoring quotes, spaces and case, or
            // when only their first families agree. For example, "Arial, Helvetica" matches
            // "arial".
            return families(name).equals(families(atCaret)) || firstFamily(name).equals(firstFamily(atCaret));
        }
        // A one-digit name is an HTML size. The font-size event (74) built here only carries that
        // digit to FontSizeFormat to get its CSS text.
        if (mode == 2 && name.length() == 1 && Character.isDigit(name.charAt(0))) {
            final String css = FontSizeFormat.toCssSize(new TextEvent(this, 74, name, name.charAt(0) - '0'));
            // Text of no set size reads as the points of the default sheet, e.g. "14pt" for "4".
            return atCaret.equalsIgnoreCase(css) || atCaret.equals(name)
                || atCaret.equalsIgnoreCase(Math.round(POINTS.getPointSize(name)) + "pt");
        }
        // Every other name compares case-insensitively with the trimmed caret value.
        return name.equalsIgnoreCase(atCaret.trim());
    }

    /** The family list without quotes, spaces and case, e.g. "arial,helvetica". */
    private static String families(final String list) {
        return list.replace("\"", "").replace("'", "").replace(" ", "").toLowerCase(Locale.ENGLISH);
    }

    private static String firstFamily(final String list) {
        final String all = families(list);
        final int comma = all.indexOf(',');
        return comma < 0 ? all : all.substring(0, comma);
    }
}
