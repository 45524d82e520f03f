package app.editor;

/**
 * Hears each change of a state kept in a StateStore.
 */
public abstract class StateHolder<T> {

    public abstract void onStateChanged(T oldState, T newState);

    /**
     * A holder that ignores every change.
     */
    public static <T> StateHolder<T> create() {
        // Lets a StateStore be made without a listener that does anything.
        return new StateHolder<T>() {
            @Override
            public void onStateChanged(final T oldState, final T newState) {
            }
        };
    }
}
