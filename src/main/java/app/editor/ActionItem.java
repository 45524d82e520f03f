/*
 * Immutable holder pairing a label text, the SideEffect to run and an icon; AttachmentPanels reads
 * all three to build one row with an icon label and an action button.
 */
package app.editor;

import javax.swing.Icon;

public final class ActionItem {
    private final String text;
    private final SideEffect action;
    private final Icon icon;

    public ActionItem(final String text, final SideEffect action, final Icon icon) {
        this.text = text;
        this.action = action;
        this.icon = icon;
    }

    public final String getText() {
        return text;
    }

    public final SideEffect getAction() {
        return action;
    }

    public final Icon getIcon() {
        return icon;
    }
}
