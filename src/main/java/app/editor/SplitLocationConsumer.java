/*
 * Applies a loaded Integer as the dialog's split divider location, then makes the dialog
 * non-resizable.
 */
package app.editor;

final class SplitLocationConsumer extends Consumer {

    private ImageInsertDialog dialog;

    SplitLocationConsumer( ImageInsertDialog dialog ) {
        this.dialog = dialog;
    }
    @Override
    public final void consume(Object o) {
        Integer split = (Integer) o;
        dialog.splitPane.setDividerLocation(split.intValue());
        dialog.setResizable(false);
    }
}
