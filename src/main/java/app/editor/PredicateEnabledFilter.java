/*
 * Holds an enabled flag that starts at the given default and is recomputed by applying the
 * predicate to the editor pane whenever a command 207 event arrives; setEnabled notifies listeners
 * only when the value changes.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Updates its enabled state depending on the result of a predicate applied to the target.
 */
public final class PredicateEnabledFilter extends ObservableEnabledFilter {
    private final EditorContext context;
    private EditorPane cachedTarget;
    private final Function<EditorPane, Boolean> predicate;

    public PredicateEnabledFilter(final EditorContext context, final Function<EditorPane, Boolean> predicate,
                                  final boolean defaultValue) {
        super(defaultValue);

        this.context = context;
        this.predicate = predicate;
    }

    @Override
    public final void raiseEvent(final TextEvent textEvent) {
        // The pane is fetched lazily once the context has an editor panel, then kept; until then
        // every event, 207 included, leaves the flag at its default.
        if (this.cachedTarget == null && this.context.getEditorPanel() != null)
            this.cachedTarget = this.context.getDocument();

        final EditorPane targetCache = this.cachedTarget;
        if (textEvent.getActionCommand() == 207 && targetCache != null)
            setEnabled(predicate.apply(targetCache));
    }
}
