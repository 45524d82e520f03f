package app.editor;

import com.lorvoria.editlive.plugins.EventBroadcaster;

/**
 * Broadcasts insert mode changes and suppresses repeats of the same state.
 */
public final class InsertModeBroadcaster
{
    /**
     * Starts at 0, which matches neither event id, so the first call always broadcasts.
     */
    private int lastEvent;
    private final EventBroadcaster broadcaster;

    public InsertModeBroadcaster(final EventBroadcaster broadcaster)
    {
        super();
        this.broadcaster = broadcaster;
    }

    public final void setInsertMode(final boolean b)
    {
        // simple event ids for the on and off state; only changes are broadcast
        final int n = b ? 196 : 195;
        // Calling again with the same state sends nothing.
        if (lastEvent != n)
        {
            broadcaster.broadcastSimpleEvent(n);
            lastEvent = n;
        }
    }
}
