/*
 * Toggle action whose label and selection follow events 296 and 297; when invoked it sends the
 * opposite event, chosen from its current label, to its own listeners.
 */
package app.editor;

import com.lorvoria.editlive.common.EventChecks;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public final class ListenerAction extends LorvoriaAction implements EventListener {
    private final List<EventListener> listeners;

    public ListenerAction() {
        super(Messages.get(1459));
        this.listeners = new ArrayList<EventListener>();

        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_T);
    }

    @Override
    public final void raiseEvent(final TextEvent event) {
        final Integer type = event.getActionCommand();

        // Any other event type leaves the action unchanged.
        switch (type.intValue()) {
            case 296:
                update(Messages.get(1460), true);
                return;
            case 297:
                update(Messages.get(1459), false);
                return;
        }
    }

    private void update(final String text, final boolean state) {
        putValue(Action.NAME, text);
        setSelected(state);
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final Object name = getValue(Action.NAME);
        // After event 296 the label holds message 1460, so a click sends 297; with any other label
        // it sends 296.
        final boolean enable = name.equals(Messages.get(1460));
        TextEvent evth = EventFactory
            .create(enable
                ? 297
                : 296);

        EventChecks.dispatch(evth, listeners);
        // Listeners are notified before the inherited handling runs.
        super.actionPerformed(e);
    }

    /**
     * No duplicate check; adding a listener twice puts it in the list twice.
     */
    public final void addListener(final EventListener eventListener) {
        listeners.add(eventListener);
    }
}
