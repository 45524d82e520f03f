package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/** Selects a list button's action on its event (the caret is in that kind of list) and clears it on the others. */
public final class ListStateListener implements EventListener {
    private final LorvoriaAction action;
    private final int selectedEventId;
    private final int[] clearIds;

    public ListStateListener(final LorvoriaAction action, final int selectedEventId, final int[] clearIds) {
        this.action = action;
        this.selectedEventId = selectedEventId;
        this.clearIds = clearIds;
    }

    @Override
    public void raiseEvent(final TextEvent event) {
        final int id = event.getActionCommand();
        if (id == selectedEventId) {
            action.setSelected(true);
            // The selecting event never clears, even if its id is also in clearIds.
            return;
        }
        // Ids that are neither selecting nor listed here leave the selected state as it is.
        for (final int clearId : clearIds) {
            if (id == clearId) {
                action.setSelected(false);
            }
        }
    }
}
