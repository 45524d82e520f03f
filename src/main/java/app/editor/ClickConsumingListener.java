package app.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Consumes mouse click events that happen on a component.
 */
final class ClickConsumingListener extends MouseAdapter {
    /**
     * Consumes clicks so they are not handled as clicks on the text pane beneath the toolbar.
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        e.consume();
    }
}
