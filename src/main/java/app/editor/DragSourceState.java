/*
 * Handles the editor's drag-and-drop source side: it builds the transfer payload for the current
 * selection and, after a move, deletes the dragged text. createTransferable gives
 * SelectionExporter a supplier. When that supplier is invoked, it flattens the selection to plain
 * text with extractText and wraps it in a SelectionTransferable. beginDrag and rememberState each
 * store an EditorPane snapshot in one of two fields and clear the other. finishExport consumes the
 * press snapshot, and reset clears the drag snapshot and the flag.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditDocument;

public class DragSourceState
{
    final EditorContext editContext;
    final ContentExporter contentExporter;

    /**
     * Set by beginDrag to whether the action equals DnDConstants.ACTION_COPY; reset sets it back
     * to false.
     */
    private boolean dragActive;
    /**
     * Snapshot taken by rememberState; beginDrag and reset clear it.
     */
    private CaretState dragState;
    /**
     * Snapshot taken by beginDrag that finishExport restores before deleting on a move;
     * rememberState and finishExport clear it.
     */
    private CaretState pressState;
    private final SelectionExporter exporter;

    private static final Log log = LogFactory.getLog(DragSourceState.class);

    public DragSourceState(EditorContext editContext)
    {
        this.editContext = editContext;
        this.contentExporter = new ContentExporter(editContext);
        this.exporter = new SelectionExporter(editContext);
    }

    public final Transferable createTransferable(final JComponent component)
    {
        final int selectionStart = ((EditorPane) component).getSelectionStart();
        final int selectionEnd = ((EditorPane) component).getSelectionEnd();
        // Returns null only when start equals end and the caret reports no extended selection;
        // otherwise export proceeds.
        if (selectionStart == selectionEnd && !((EditorPane) component).getEditorCaret().hasExtendedSelection()) return null;

        // the transferable is only built when the exporter asks for it
        Supplier sup =
                new Supplier() {
                    @Override
                    public Object get() {
                        // Reads the selection again when the supplier runs, so it reflects the
                        // selection at that moment, not the offsets captured above.
                        String plainText =
                                extractText((EditorPane) component, ((EditorPane) component).getSelectionStart(), ((EditorPane) component).getSelectionEnd());
                        return new SelectionTransferable(contentExporter, (EditorPane) component, plainText, editContext.getConfig());
                    }
                };
        return exporter.export(selectionStart, selectionEnd, sup);
    }

    public final String extractText(EditorPane editor, int start, int end)
    {
        final StringBuilder text = new StringBuilder();
        final EditDocument doc = (EditDocument) editor.getDocument();
        Element lastParagraph = null;
        final boolean oneLinePerParagraph = editContext.getConfig().isOneLineBreakPerParagraph();

        // Walks one character at a time over [start, end); start >= end gives an empty string.
        // Example: with block paragraphs "ab" at 0-1 and "cd" at 2-3 and oneLinePerParagraph
        // false, 0 to 4 yields "ab\ncd"; with it true, "abcd".
        for (int pos = start; pos < end; pos++) {
            final Element currentCharElement = doc.getCharacterElement(pos);
            final Element currentParagraph = currentCharElement.getParentElement();
            if (ElementUtils.isLineBreak(currentCharElement)) {
                text.append('\n');
            } else {
                try {
                    if (!oneLinePerParagraph && lastParagraph != null && lastParagraph != currentParagraph) {
                        if (ElementUtils.isBlockElement(lastParagraph)) text.append('\n');
                    }
                    text.append(doc.getText(pos, 1));
                } catch (BadLocationException e) {
                    // A failed lookup drops just that character and the loop goes on, so the
                    // result can be partial.
                    log.error("Unable to retrieve text from document. Only partial clipboard contents will be available.", e);
                }
            }
            // Also updated for line breaks, so a line break still counts as its paragraph's last
            // position in the paragraph-change test.
            lastParagraph = currentParagraph;
        }
        return text.toString();
    }

    public final void finishExport(final JComponent component, final int action)
    {
        if (pressState != null) {
            if (action == TransferHandler.MOVE) {
                final JTextComponent jtc = (JTextComponent) component;
                final CaretExtended caret = (CaretExtended) jtc.getCaret();
                // Restoring the press snapshot first makes the delete act on the selection that
                // was dragged, not wherever the caret now sits.
                caret.restoreSnapshot(pressState.caretState);

                // An extended selection goes through the delete command; an ordinary one is
                // removed with replaceSelection("").
                if (caret.hasExtendedSelection())
                    new SelectionDeleter(editContext.getCommands().deleteAction, (EditorPane) jtc).run();
                else jtc.replaceSelection("");
            }
        }
        // Cleared for every action, copies included, so a later export cannot delete with stale
        // state.
        pressState = null;
        DragRegistry.clear();
    }

    public final void rememberState(JComponent c)
    {
        dragState = ((EditorPane) c).captureState();
        pressState = null;
    }

    public final void beginDrag(JComponent component, int action)
    {
        pressState = ((EditorPane) component).captureState();
        dragState = null;
        dragActive = action == DnDConstants.ACTION_COPY;
    }

    public final CaretState getDragState()
    {
        return dragState;
    }

    public final boolean isDragActive()
    {
        return dragActive;
    }

    public final void reset()
    {
        dragActive = false;
        dragState = null;
    }
}
