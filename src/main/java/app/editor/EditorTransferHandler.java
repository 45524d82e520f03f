/*
 * Swing TransferHandler for the editor pane, covering copy, drag and drop, and paste. Export calls
 * go to a DragSourceState that records the source and builds the transferable; imports pick one
 * flavor through TransferSupport and hand the data to a PasteHandler. When a saved drag state
 * exists, importData first restores the dragged selection to cancel drops inside it, and may
 * delete the dragged text before pasting.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

public class EditorTransferHandler extends TransferHandler
{
    private static final Log log;
    private final PasteHandler importer;
    private final DragSourceState dragState;
    private final EditorContext editorContext;

    public EditorTransferHandler(final EditorContext editorContext, final DocumentModifier documentModifier)
    {
        super();
        this.editorContext = editorContext;
        this.importer = new PasteHandler(editorContext, documentModifier);
        this.dragState = new DragSourceState(editorContext);
    }

    public int getSourceActions(final JComponent component)
    {
        // Password fields export nothing (0), read-only text allows copy only (1), and editable
        // text allows copy or move (3).
        final JTextComponent textComponent = (JTextComponent)component;
        if (component instanceof JPasswordField)
        {
            return 0;
        }
        if (!textComponent.isEditable())
        {
            return 1;
        }
        return 3;
    }

    protected Transferable createTransferable(final JComponent component)
    {
        return this.dragState.createTransferable(component);
    }

    protected void exportDone(final JComponent component, final Transferable transferable, final int n)
    {
        this.dragState.finishExport(component, n);
        super.exportDone(component, transferable, n);
    }

    public void exportAsDrag(final JComponent component, final InputEvent inputEvent, final int n)
    {
        // Records the component's state before the drag starts, because the drop is handled later
        // in importData.
        this.dragState.rememberState(component);
        super.exportAsDrag(component, inputEvent, n);
    }

    public void exportToClipboard(final JComponent component, final Clipboard clipboard, final int n)
    {
        this.dragState.beginDrag(component, n);
        super.exportToClipboard(component, clipboard, n);
    }

    public boolean importData(final JComponent component, final Transferable transferable)
    {
        // Non-null when DragSourceState holds a saved drag; the drop point is then checked against
        // the selection it recorded.
        final CaretState dragState = this.dragState.getDragState();
        final EditorPane liveEditorPane = (EditorPane)component;
        boolean b = false;
        if (dragState != null)
        {
            try
            {
                final int caretPosition = liveEditorPane.getCaretPosition();
                // A Position follows the drop point through the removal below, so for a drop at 20
                // after deleting 5 characters before it, the caret ends at 15.
                final Position position = liveEditorPane.getDocument().createPosition(caretPosition);
                ((CaretExtended)liveEditorPane.getCaret()).restoreSnapshot(((CaretState)dragState).caretState);
                // The restored snapshot brings back the dragged selection; a drop within its
                // bounds, ends included, is cancelled and the editor state is restored in a later
                // task.
                if (caretPosition >= liveEditorPane.getSelectionStart() && caretPosition <= liveEditorPane.getSelectionEnd())
                {
                    EditorTransferHandler.log.debug("Content dropped inside original selection, cancelling");
                    SwingTasks.runLater(new SideEffect()
                    {
                        public final void runEffect()
                        {
                            liveEditorPane.restoreState(dragState);
                        }
                    });
                    return false;
                }
                // When the drag is no longer active the dragged text is deleted here after events
                // 232 and 199; b marks that event 233 must follow the paste.
                if (!this.dragState.isDragActive())
                {
                    b = true;
                    this.editorContext.eventBroadcaster.broadcastSimpleEvent(232);
                    this.editorContext.eventBroadcaster.broadcastSimpleEvent(199);
                    liveEditorPane.replaceSelection("");
                }
                liveEditorPane.setCaretPosition(position.getOffset());
            }
            catch (BadLocationException ex)
            {
                EditorTransferHandler.log.error("Failed to remove dragged content.", (Throwable)ex);
            }
        }
        EditorTransferHandler.log.debug("Import data.");
        final Optional<DataFlavor> chooseImportFlavor = app.editor.TransferSupport.chooseImportFlavor(transferable, liveEditorPane);
        final Iterator<DataFlavor> iterator = chooseImportFlavor.iterator();
        // The Optional yields at most one flavor, so the paste and the drag-state reset happen
        // once or not at all.
        while (iterator.hasNext())
        {
            this.importer.handlePaste(liveEditorPane, iterator.next(), transferable);
            this.dragState.reset();
        }
        if (b)
        {
            this.editorContext.eventBroadcaster.broadcastSimpleEvent(233);
        }
        return chooseImportFlavor.isPresent();
    }

    public boolean canImport(final JComponent component, final DataFlavor[] array)
    {
        // Only enabled, editable text components whose offered flavors TransferSupport accepts can
        // take an import.
        return component instanceof JTextComponent && component.isEnabled() && ((JTextComponent)component).isEditable() && app.editor.TransferSupport.canImport((JEditorPane)component, Arrays.asList(array));
    }

    static
    {
        log = LogFactory.getLog(EditorTransferHandler.class);
    }

    EditorTransferHandler()
    {
        super();
        this.importer = null;
        this.dragState = null;
        this.editorContext = null;
    }
}
