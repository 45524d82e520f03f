/*
 * Wraps one ChangeListener, built from a function, that can be added to or removed from both
 * scroll bar models of a scroll pane on demand. attach returns it detached, and callers pair
 * addListeners with removeListeners around the times they want scroll updates.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to scroll events from a scroll pane, but only when asked to.
 */
public final class ScrollPaneListener
{
    private final JScrollPane scrollPane;
    private final ChangeListener changeListener;

    private ScrollPaneListener(final JScrollPane scrollPane, final ChangeListener changeListener)
    {
        this.scrollPane = scrollPane;
        this.changeListener = changeListener;
    }

    public static ScrollPaneListener attach(final JScrollPane scrollPane, final Function<ChangeEvent, Unit> changeEvent) {
        final ScrollPaneListener scrollPaneListener = new ScrollPaneListener(scrollPane, ChangeListeners.fromFunction(changeEvent));
        // Removing a listener that was never added leaves the models unchanged, so this only
        // ensures the listener starts detached.
        scrollPaneListener.removeListeners();
        return scrollPaneListener;
    }

    public final void addListeners()
    {
        for (final BoundedRangeModel model : getScrollBarModels())
        {
            // Calling this twice adds the same listener twice, and each copy needs its own
            // removal.
            model.addChangeListener(changeListener);
        }
    }

    public final void removeListeners()
    {
        for (final BoundedRangeModel model : getScrollBarModels())
        {
            model.removeChangeListener(changeListener);
        }
    }

    private List<BoundedRangeModel> getScrollBarModels()
    {
        // The models are fetched on each call, so a scroll bar replaced on the pane is picked up
        // by the next add or remove.
        return Arrays.asList(new BoundedRangeModel[]{
                scrollPane.getHorizontalScrollBar().getModel(),
                scrollPane.getVerticalScrollBar().getModel()
        });
    }
}
