package app.editor;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Button model for tri-state check box.
 */
public final class TriStateButtonModel extends JToggleButton.ToggleButtonModel implements ChangeListener {

    /**
     * 0 is cleared, 1 the intermediate state, 2 selected; only 1 and 2 count as selected.
     */
    private int state;
    public final Dispatcher<Function<Integer, Unit>, Integer> stateListeners;

    /**
     * Creates new button model with default state: 0.
     */
    public TriStateButtonModel() {
        state = 0;
        stateListeners = Dispatcher.createDefault();
    }

    /**
     * Checks if the button is armed; the intermediate state 1 also counts as armed.
     *
     * @return true - if the button is armed or in state 1
     * false - otherwise.
     */
    @Override
    public final boolean isArmed() {
        return super.isArmed() || state == 1;
    }

    /**
     * Checks if the button is pressed; the intermediate state 1 also counts as pressed.
     *
     * @return true - if button is pressed or in state 1
     * false - otherwise
     */
    @Override
    public final boolean isPressed() {
        return super.isPressed() || state == 1;
    }

    /**
     * Fires an action event when the model is pressed in state 1.
     */
    @Override
    public final void setPressed(boolean b) {
        super.setPressed(b);

        // In state 1, where isPressed and isArmed are always true, the superclass ignores the
        // press and fires no event on the release, so the press fires the action event here.
        if (b && state == 1) {
            int modifiers = 0;
            // Modifiers are copied from the event being dispatched when it is an input or action
            // event, otherwise 0.
            final AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent) currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent) currentEvent).getModifiers();
            }
            fireActionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, getActionCommand(),
                    EventQueue.getMostRecentEventTime(), modifiers));
        }
    }

    /**
     * Sets selected state for the {@link TriStateButtonModel}.
     *
     * @param selected new value for {@link TriStateButtonModel}.
     */
    @Override
    public final void setSelected(boolean selected) {
        // State listeners fire inside setState, before this super call, so they see the new state
        // and selected flag already set.
        setState(selected ? 2 : 0);
        super.setSelected(selected);
    }

    /**
     * Updates state for the model and notifies the state listeners.
     * If state is 1 or 2 - then set selected to true.
     * Otherwise - then set selected to false.
     */
    public final void setState(int state) {
        if (state == 2 || state == 1) {
            super.setSelected(true);
        } else {
            super.setSelected(false);
        }

        // Stored after the selected flag changes, so selection listeners fired by
        // super.setSelected still see the old state.
        this.state = state;
        // Dispatched on every call, even when the state does not change.
        stateListeners.dispatch(state);
    }

    /**
     * @return state of tri-state check box.
     */
    public final int getState() {
        return state;
    }

    /**
     * Updates the state from a spinner model: a value of 0 clears it,
     * any other value selects it.
     *
     * @param e event to be processed.
     */
    @Override
    public final void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof SpinnerModel) {
            // The spinner value must be an Integer for this cast; any non-zero value, negative
            // included, selects.
            if (((int) ((SpinnerModel) e.getSource()).getValue()) == 0) {
                setState(0);
            } else {
                setState(2);
            }
        }
    }
}
