package app.editor;

/** Decides whether a list run belongs to the same group as the run before it. */
public interface RunMatcher {
    /**
     * previous is the last run of a group; next is the candidate that follows it in the set's
     * order.
     */
    boolean matches(ListRun previous, ListRun next);
}
