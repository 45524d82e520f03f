/*
 * Second half of a tab selection, run later on the event queue: it broadcasts the selection as
 * event 95 carrying the index unless suppressed, moves the pane's shared component into the chosen
 * tab and restores the default cursor. Selections made without broadcasting then queue a
 * FocusRequestTask.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.Cursor;

import javax.swing.JComponent;

final class TabSelectTask extends SideEffect {
    final StatusTabbedPane tabs;

    private boolean broadcast;
    private int index;

    TabSelectTask(StatusTabbedPane tabs, boolean broadcast, int index) {
        this.tabs = tabs;
        this.broadcast = broadcast;
        this.index = index;
    }

    @Override
    public final void runEffect() {
        if (!tabs.suppressEvent && broadcast) {
            tabs.editor.eventBroadcaster.broadcastEvent(new TextEvent(this, 95, String.valueOf(index), index));
        }

        // Cleared on every run, so suppression set by addPanelTab covers only the next task.
        tabs.suppressEvent = false;
        if (index >= 0 && tabs.getTabCount() > 0) {
            JComponent tabComponent = (JComponent) tabs.getComponentAt(index);

            tabComponent.removeAll();
            tabComponent.add(tabs.component);
            tabComponent.revalidate();
            tabComponent.repaint();
        }

        tabs.setCursor(Cursor.getDefaultCursor());
        if (!broadcast) {
            SwingTasks.invokeLater(new FocusRequestTask(this));
        }
    }
}
