package app.editor;

/**
 * Keeps one state value and tells its holder, when there is one, of every value set.
 */
public final class StateStore<T> {
    private final StateHolder<T> holder;
    private T state;

    private StateStore(final T state, final StateHolder<T> holder) {
        this.state = state;
        this.holder = holder;
    }

    public static <T> StateStore<T> create(final T initial, final StateHolder<T> holder) {
        return new StateStore<T>(initial, holder);
    }

    public T getState() {
        return state;
    }

    public void setState(final T newState) {
        final T oldState = state;
        // The state is set before the holder is called, so getState inside the callback gives the
        // new value.
        state = newState;
        // The holder may be null. It is told even when the new value equals the old.
        if (holder != null) {
            holder.onStateChanged(oldState, newState);
        }
    }
}
