package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.Icon;

/**
 * This listener updates the icon of the underlying action to match
 * the style of the current selection.
 *
 * It reacts only to events with action command 350.
 */
public final class IconUpdateListener implements EventListener {
    private final LorvoriaAction action;
    private final List<HtmlAttribute<?, Icon>> iconMappings;

    /**
     *
     * @param action The underlying action to update.
     * @param iconMappings Maps an attribute to an icon, checked in the specified order.
     */
    public IconUpdateListener(final LorvoriaAction action, final List<HtmlAttribute<?, Icon>> iconMappings) {
        this.action = action;
        this.iconMappings = iconMappings;
    }

    /**
     * Update this listener's action's underlying icon.
     * @param textEvent The event to respond to.
     */
    @SuppressWarnings("unchecked")
    @Override public final void raiseEvent(final TextEvent textEvent) {
        if (textEvent.getActionCommand() == 350) {
            // Every mapping is checked without stopping, so when several keys equal the extra
            // object, the last one's icon wins. If none match, the icon is left unchanged.
            for (final HtmlAttribute attr : iconMappings) {
                // The raw-type cast lets any key be compared against the event's extra object.
                final HtmlAttribute<Object, Icon> iconAttribute = attr;

                if (iconAttribute.first.equals(textEvent.getExtraObject())) {
                    action.putValue("SmallIcon", iconAttribute.second);
                }
            }
        }
    }
}
