/*
 * Builds a font drop-down with one item for each family name given; choosing an item sends event
 * 75 with that family to the listener. On event 22, which reports the face at the caret, it takes
 * the first family of that CSS list without quotes. It then selects the first item with that name,
 * ignoring case, and deselects all the others. Last, it fires a change of its sub-items, which the
 * drop-down's model hears.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventListeners;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/** The "Select" font drop-down: one item per family of the font settings, firing 75; the family at the caret selected. */
public final class FontSelectAction extends LorvoriaAction implements EventListener {
    private static final int FACE = 75;
    private static final int FACE_AT_CARET = 22;

    private final List<LorvoriaAction> items;

    public FontSelectAction(final String name, final EventListener listener, final List<String> families) {
        super(name);
        items = new ArrayList<LorvoriaAction>(families.size());
        for (final String family : families) {
            final LorvoriaAction item = new LorvoriaAction(family);
            item.putValue("value", family);
            item.putValue("fontface", new Font(family, Font.PLAIN, 14));
            // Choosing the item sends event 75 to the listener, with the family as text and -1 as
            // the number.
            item.addActionListener(ActionListeners.of(TextEventListeners.create(listener, FACE, family, -1)));
            items.add(item);
        }
    }

    @Override
    protected List<LorvoriaAction> createStaticSubItems() {
        return items;
    }

    @Override
    public void raiseEvent(final TextEvent event) {
        if (event.getActionCommand() == FACE_AT_CARET) {
            final String family = firstFamily(event.getExtraString());
            boolean found = false;
            for (final LorvoriaAction item : getSubItems()) {
                // The !found test keeps a single selection when a family repeats; a null family
                // deselects every item.
                final boolean match = !found && family != null && family.equalsIgnoreCase((String) item.getValue("value"));
                found |= match;
                item.setSelected(match);
            }
            // The drop-down's model hears the action, not its items.
            firePropertyChange("subitems", null, getSubItems());
        }
    }

    /** The first family of a CSS family list, without quotes; null for none. */
    private static String firstFamily(final String list) {
        if (list == null) {
            return null;
        }
        final int comma = list.indexOf(',');
        // For example 'Times New Roman', serif gives Times New Roman; a list without a comma is
        // used whole.
        return (comma < 0 ? list : list.substring(0, comma)).replace("\"", "").replace("'", "").trim();
    }
}
