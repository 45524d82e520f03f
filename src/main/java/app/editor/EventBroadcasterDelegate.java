/*
 * Passes listener registration and removal straight to a wrapped EventBroadcaster, while each of
 * the three broadcast calls is wrapped in a SideEffect and handed to TaskRunner.run. Registration
 * therefore acts at once, but a broadcast happens wherever and whenever TaskRunner runs its tasks.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.plugins.EventBroadcaster;

public final class EventBroadcasterDelegate implements EventBroadcaster {
    /**
     * Public, so callers can reach the wrapped broadcaster directly and skip the TaskRunner path.
     */
    public final EventBroadcaster delegate;

    public EventBroadcasterDelegate(EventBroadcaster delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void registerBeanEditorListener(EventListener listener) {
        delegate.registerBeanEditorListener(listener);
    }

    @Override
    public final void removeBeanEditorListener(EventListener listener) {
        delegate.removeBeanEditorListener(listener);
    }

    @Override
    public final void broadcastEvent(final TextEvent event) {
        // The event is final so the anonymous SideEffect can capture it.
        TaskRunner.run(new SideEffect() {
            @Override
            public final void runEffect() {
                delegate.broadcastEvent(event);
            }
        });
    }

    @Override
    public final void broadcastSimpleEvent(final int eventId) {
        TaskRunner.run(new SideEffect() {
            @Override
            public final void runEffect() {
                delegate.broadcastSimpleEvent(eventId);
            }
        });
    }

    @Override
    public final void broadcastEventOnSwingThread(final TextEvent event) {
        // The Swing-thread variant also goes through TaskRunner first before the wrapped
        // broadcaster's own method runs.
        TaskRunner.run(new SideEffect() {
            @Override
            public final void runEffect() {
                delegate.broadcastEventOnSwingThread(event);
            }
        });
    }
}
