/*
 * Mirrors gridline visibility into an action: on command 98 it sets the action's selected state
 * and swaps its label between messages 73 and 226.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * Toggles the gridlines action label depending on whether the gridlines are visible or not.
 */
final class GridlinesListener implements EventListener {
    private LorvoriaAction action;

    GridlinesListener(final LorvoriaAction action) {
        this.action = action;
    }

    @Override
    public final void raiseEvent(final TextEvent textEvent) {
        // The extra string is compared ignoring case, so "TRUE" selects; any other value, null
        // included, deselects and uses message 226.
        if (textEvent.getActionCommand() == 98)
            if ("true".equalsIgnoreCase(textEvent.getExtraString())) {
                this.action.setSelected(true);
                this.action.putValue("Name", Messages.getMessage(73));
            } else {
                this.action.setSelected(false);
                this.action.putValue("Name", Messages.getMessage(226));
            }
    }
}
