package app.editor;

/**
 * A named action.
 */
public interface RegisteredAction {

    /**
     * @return The name of the action.
     */
    String getName();

    /**
     * @return The side effect that performs the action.
     */
    SideEffect getAction();
}
