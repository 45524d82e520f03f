/*
 * Logs an error through ListActions' shared logger, with the original event appended, when no list
 * type can be resolved from the attribute set.
 */
package app.editor;

final class ListTypeFailure extends SideEffect {
    private ListTypeCallback parent;
    ListTypeFailure(ListTypeCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void runEffect() {
        ListActions.log.error(
            new StringBuilder(
                "Unable to determine list type from LIST_TYPE_ACTION extra object. Event: "
            ).append(
                parent.event
            ).toString()
        );
    }
}
