package app.editor;

import com.lorvoria.editlive.common.EditorContext;

/** The selection being exported now (copied, cut or dragged): its editor and range. */
public final class DragRegistry {

    private static EditorContext source;
    private static int start;
    private static int end;

    private DragRegistry() {
    }

    /**
     * Replaces any earlier export; only one selection is held at a time.
     */
    static synchronized void register(final EditorContext context, final int selectionStart, final int selectionEnd) {
        source = context;
        start = selectionStart;
        end = selectionEnd;
    }

    /** Ends the export. */
    public static synchronized void clear() {
        // Drops the editor so it is not held after the export ends.
        source = null;
        start = 0;
        end = 0;
    }
}
