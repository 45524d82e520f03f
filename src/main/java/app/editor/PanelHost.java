/*
 * Supplies the container, layout hooks and attachment list that AttachmentListPanel's task
 * rebuilds from.
 */
package app.editor;

import java.awt.Container;
import java.util.Collection;

public interface PanelHost {
    Container getContainer();

    void finishLayout();

    void prepareLayout();

    Collection<ActionItem> getAttachments();
}
