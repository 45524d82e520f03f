/*
 * Entry point for a paste or drop once a flavor has been chosen. The flavor decides the route,
 * tested in order: URI lists, Java file lists, images, and otherwise text. Text is read from the
 * transferable and passed to a PasteCallback, which uses the package-visible fields here. A failed
 * text read leaves the editor unchanged.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.im.InputContext;

public class PasteHandler {

    static final Log log = LogFactory.getLog(PasteHandler.class);

    final EditorContext config;
    private final UrlDropHandler dropHandler;
    final ClipboardContentConverter clipboardConverter;
    final DocumentModifier documentModifier;
    final PasteInserter htmlInserter;

    public PasteHandler(EditorContext config, DocumentModifier documentModifier) {
        this.config = config;
        this.documentModifier = documentModifier;
        clipboardConverter = new ClipboardContentConverter(config);
        dropHandler = new UrlDropHandler(config, documentModifier);
        htmlInserter = new PasteInserter(config);
    }

    public final void handlePaste(final EditorPane editorPane, final DataFlavor selectedFlavor, final Transferable transferable) {

        // Ends any input method composition first, so text that is only half composed is finished
        // before the pasted content arrives.
        final InputContext inputContext = editorPane.getInputContext();
        if (inputContext != null) {
            inputContext.endComposition();
        }
        if (FileDropImporter.isUriListFlavor(selectedFlavor)) {
            FileDropImporter.importUriList(transferable, editorPane, documentModifier, selectedFlavor);
        } else if (FileListImporter.isFileListFlavor(selectedFlavor)) {
            FileListImporter.insertFileImports(transferable, editorPane, documentModifier);
        } else if (UrlDropHandler.isImageFlavor(selectedFlavor)) {
            dropHandler.importImage(transferable, selectedFlavor, editorPane);
        } else {
            // ifPresent skips the callback when reading fails; TextReaderFactory has already
            // logged the error.
            TextReaderFactory.readTextFlavor(selectedFlavor, transferable).ifPresent(new PasteCallback(this, transferable, selectedFlavor, editorPane));
        }
    }
}
