package app.editor;

import com.lorvoria.editlive.common.EditorContext;

import java.awt.datatransfer.Transferable;

/** Builds the transferable of an editor's selection and registers the range as being exported. */
public final class SelectionExporter {

    private final EditorContext context;

    public SelectionExporter(final EditorContext context) {
        this.context = context;
    }

    /** The transferable is built now, before a cut or a move can take the selection away. */
    public Transferable export(final int start, final int end, final Supplier<?> transferable) {
        // The range is registered before the transferable is built. The supplier must give a
        // Transferable, or the cast fails.
        DragRegistry.register(context, start, end);
        return (Transferable) transferable.get();
    }
}
