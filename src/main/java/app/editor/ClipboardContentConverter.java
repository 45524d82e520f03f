/*
 * Turns clipboard text into the string the editor inserts. It picks one of three paths from the
 * flavor's MIME type and the content: plain text, HTML that declares a Word or Excel Office
 * namespace, and any other data treated as HTML. Each path asks ImportModeResolver for an import
 * mode under its own context name. The two HTML paths hand a deferred task to convertWith, which
 * runs that task, a PlainTextImportTask or nothing. PlainTextImportTask and WordImportTask call
 * back into this converter through its package-visible log, plainTextConverter and cleanerBuffer.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Converts the content from the clipboard into a string. Handles differences between word and the clipboard
 * and valid html.
 */
public class ClipboardContentConverter {


    /**
     * Package-visible so WordImportTask and PlainTextImportTask can log under this class.
     */
    static final Log log = LogFactory.getLog(ClipboardContentConverter.class);

    private final EditorContext config;
    private final ImportModeResolver importModeResolver;
    final PlainTextConverter plainTextConverter;

    final CleanerBuffer cleanerBuffer = new CleanerBuffer();

    /**
     * Constructor.
     *
     * @param config editor configuration
     */
    public ClipboardContentConverter(final EditorContext config) {
        this.importModeResolver = new ImportModeResolver(config);
        this.config = config;
        this.plainTextConverter = new PlainTextConverter(this.config);
    }

    /**
     * Converts the clipboard content into a string for insertion into the editor.
     *
     * @param flavor      flavor of the data.
     * @param clipboard   clipboard data.
     * @param editorPane  editor making the conversion.
     * @param transferable the clipboard contents.
     * @param cleaner html cleaner to use.
     * @return the converted content, or null if there is none.
     */
    public final StringBuilder convertClipboard(final DataFlavor flavor, final String clipboard, final LorvoriaEditorPane editorPane, final Transferable transferable, final WordPasteCleaner cleaner) {

        final String mimeType = flavor.getMimeType();

        final String convertedClipboardContent;
        // getMimeType includes parameters, so this prefix test also accepts flavors such as
        // text/plain; charset=unicode; class=java.io.InputStream.
        if (mimeType.startsWith("text/plain")) {

            final char[] normalized = AttributeCopier.normaliseClipboardContent(clipboard.toCharArray(), 0, clipboard.length(), false, false);
            // A null result from normalisation means the original clipboard text is used
            // unchanged.
            final String normalizedText = normalized == null ? clipboard : new String(normalized);
            final ImportMode pasteMode = importModeResolver.resolvePasteOption(editorPane, "plainText", mimeType);

            if (pasteMode == ImportMode.PLAIN_TEXT) {
                convertedClipboardContent = plainTextConverter.convertPlainText(normalizedText);
            } else {
                // Any mode other than PLAIN_TEXT gives empty text, which the final check turns
                // into a null result.
                convertedClipboardContent = "";
            }
        } else if (clipboard.contains("<html") && (clipboard.contains("xmlns:o=\"urn:schemas-microsoft-com:office:office\"") || clipboard.contains("xmlns:x=\"urn:schemas-microsoft-com:office:excel\""))) {
            /*
             * Handle copies from Word or Excel.
             */
            final String importContext = clipboard.contains("urn:schemas-microsoft-com:office:excel") ? "excelImport" : "wordImport";
            final ImportMode importMode = importModeResolver.resolvePasteOption(editorPane, importContext, mimeType);

            final boolean keepInlineStyles = ((config.getSettings()).isKeepStyles());

            // The cast requires the pane's document to be an HTMLDocument; its style sheet is
            // captured now and held by WordImportTask until it runs.
            final StyleSheet hdocss = ((HTMLDocument) editorPane.getDocument()).getStyleSheet();
            final Supplier<String> fallback = new WordImportTask(this, importMode, clipboard, keepInlineStyles, cleaner, hdocss);
            convertedClipboardContent = convertWith(importMode, fallback, editorPane, transferable, clipboard, cleaner);
        } else {
			/*
			 * Other types of data.
			 */
            final ImportMode importMode = importModeResolver.resolvePasteOption(editorPane, "htmlImport", mimeType);

            final Supplier<String> fallback = new HtmlImportTask(cleaner, clipboard, importMode, editorPane);
            convertedClipboardContent = convertWith(importMode, fallback, editorPane, transferable, clipboard, cleaner);
        }

        // Both null, as from import mode NONE, and empty text become null, so callers only receive
        // content worth inserting.
        if (convertedClipboardContent == null || convertedClipboardContent.isEmpty()) {
            return null;
        } else {
            return new StringBuilder(convertedClipboardContent);
        }
    }

    /**
     * Runs at most one supplier: NONE yields null, PLAIN_TEXT runs the plain text task, and any
     * other mode runs the caller's fallback, so Word or HTML cleaning happens only when that mode
     * is chosen.
     */
    private String convertWith(final ImportMode importMode, final Supplier<String> fallback, final LorvoriaEditorPane editorPane, final Transferable transferable, final String clipboard, final WordPasteCleaner cleaner) {

        final String result;
        // Built on every call but invoked only for PLAIN_TEXT; its nested convertClipboard call
        // uses a text/plain flavor, so it takes the plain text branch and does not come back here.
        final Supplier<String> plainText = new PlainTextImportTask(this, transferable, clipboard, editorPane, cleaner);

        if (importMode == ImportMode.NONE) {
            result = null;
        } else if (importMode == ImportMode.PLAIN_TEXT) {
            result = plainText.get();
        } else {
            result = fallback.get();
        }

        return result;
    }
}
