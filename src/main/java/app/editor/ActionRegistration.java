package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * Keeps the selected state of an action in step with the text events it receives in
 * {@link #raiseEvent(com.lorvoria.editlive.common.TextEvent)}. This must be registered in the
 * {@link com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler} in order for this
 * class to be of any use.
 *
 * @see com.lorvoria.editlive.common.EventListener#raiseEvent(com.lorvoria.editlive.common.TextEvent)
 */
public final class ActionRegistration implements EventListener {
    private final LorvoriaAction action;
    private final int actionCommand;
    private final int[] commands;
    /**
     * Set only by the two constructors without a deselect list. With a list it stays null and is
     * never read.
     */
    private Object compareToObj;

    /**
     * Creates an ActionRegistration with a single command that deselects the action.
     *
     * @param action        The action whose selected state is updated.
     * @param actionCommand The <code>TextEvent</code> type that selects the action.
     * @param command1      The <code>TextEvent</code> type that deselects the action.
     */
    public ActionRegistration(final LorvoriaAction action, final int actionCommand, final int command1) {
        this(action, actionCommand, new int[] { command1 });
    }

    /**
     * Create an ActionRegistration that selects the action when the event's extra object
     * equals "true".
     *
     * @param action        The action whose selected state is updated.
     * @param actionCommand The <code>TextEvent</code> type you are hooking on to.
     */

    public ActionRegistration(final LorvoriaAction action, final int actionCommand) {
        this.action = action;
        this.actionCommand = actionCommand;
        this.commands = null;
        this.compareToObj = "true";
    }

    /**
     * Create an ActionRegistration where each of the commands in the array deselects the action.
     *
     * @param action        The action whose selected state is updated.
     * @param actionCommand The <code>TextEvent</code> type that selects the action.
     * @param commands      The <code>TextEvent</code> types that deselect the action.
     */
    public ActionRegistration(final LorvoriaAction action, final int actionCommand, final int[] commands) {
        this.action = action;
        this.actionCommand = actionCommand;
        this.commands = commands;
    }

    /**
     * Create an ActionRegistration which compares the incoming event's extra object with a
     * predetermined object.
     *
     * @param action       The action whose selected state is updated.
     * @param compareToObj What to compare against.
     */
    public ActionRegistration(final LorvoriaAction action, final Object compareToObj) {
        this.action = action;
        // This form always listens to event 350, the same command IconUpdateListener reacts to.
        this.actionCommand = 350;
        this.commands = null;
        this.compareToObj = compareToObj;
    }


    @Override
    public final void raiseEvent(final TextEvent textEvent) {
        // With a deselect list, the select command always selects. Without one, the extra object
        // decides and must equal compareToObj, so "true" matches only the String "true", not
        // Boolean.TRUE.
        if (textEvent.getActionCommand() == this.actionCommand)
            this.action.setSelected(this.commands != null || this.compareToObj.equals(textEvent.getExtraObject()));
        else if (this.commands != null)
            for (final int command : this.commands)
                if (command == textEvent.getActionCommand()) {
                    // Any listed command deselects, and the first match ends the scan. Other
                    // commands are ignored; without a list, only actionCommand has any effect.
                    this.action.setSelected(false);
                    break;
                }
    }
}
