package app.editor;

/**
 * Three state check box implementation.
 */
public final class TriStateCheckBox extends ToolTipCheckBox {

    /**
     * Creates tri-state check box with text label.
     *
     * @param label to be used as button title.
     */
    public TriStateCheckBox(String label) {
        setText(label);

        // Installing this model is what gives states 0, 1 and 2; the casts below fail if the model
        // is later replaced by another type.
        setModel(new TriStateButtonModel());
    }

    /**
     * @return current state of tri-state check box.
     */
    public final int getState() {
        return ((TriStateButtonModel) getModel()).getState();
    }

    /**
     * @return true when the check box is in the given state (0, 1 or 2).
     */
    public final boolean isState(int state) {
        return getState() == state;
    }

    /**
     * Updates check box state.
     *
     * @param state state to be set.
     */
    public final void setState(int state) {
        ((TriStateButtonModel) getModel()).setState(state);
    }

    /**
     * Sets tre-state check box selected.
     *
     * @param selected flag to be set.
     */
    @Override
    public final void setSelected(boolean selected) {
        // Routed to the model, which maps true to state 2 and false to 0 and notifies state
        // listeners.
        getModel().setSelected(selected);
    }

    /**
     * Adds change listener for tri-state check box.
     *
     * @param listener to be added.
     */
    public final void addStateListener(Function<Integer, Unit> listener) {
        ((TriStateButtonModel) getModel()).stateListeners.add(listener);
    }
}
