/*
 * Receives the text read from the clipboard and converts it through the handler's
 * ClipboardContentConverter. It registers any styles the cleaner collected, then inserts the
 * result as a table paste, falling back to plain HTML insertion.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListHelper;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

final class PasteCallback extends Consumer<String> {
    private Transferable transferable;
    private DataFlavor selectedFlavor;
    private EditorPane editorPane;
    private PasteHandler handler;

    PasteCallback(final PasteHandler handler, final Transferable transferable, final DataFlavor selectedFlavor, final EditorPane editorPane) {
        this.handler = handler;
        this.transferable = transferable;
        this.selectedFlavor = selectedFlavor;
        this.editorPane = editorPane;
    }

    @Override
    public void consume(final String stringValue) {
        final PasteHandler thisArg = this.handler;
        final Transferable transferable1 = this.transferable;
        if (thisArg.log.isDebugEnabled()) {
            thisArg.log.debug("Clipboard data: " + stringValue);
        }

        // A fresh cleaner per paste keeps getStyles limited to this conversion, so getStyles must
        // be called after convertClipboard.
        final WordPasteCleaner cleaner = new WordPasteCleaner(thisArg.config);
        cleaner.setCharset(thisArg.config.getCharset());

        final StringBuilder sb = thisArg.clipboardConverter.convertClipboard(selectedFlavor, stringValue, editorPane, transferable1, cleaner);
        final String styles = cleaner.getStyles();

        // Null means there is no content or the import mode was NONE, so nothing is inserted.
        if (sb == null) {
            return;
        } else {
            /* Keep the leading and trailing spaces. */
            if (stringValue.startsWith(" ")) {
                // One space is added at each end where the raw text had one, whatever the
                // converted text already holds.
                sb.insert(0, ' ');
            }

            if (stringValue.endsWith(" ")) {
                sb.append(' ');
            }

            if (styles != null) {
                final HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
                final StyleSheet hdocss = doc.getStyleSheet();
                // The collected rules go into the document style sheet before insertion, and
                // listeners are then told through the editor's event broadcaster.
                hdocss.addRule(styles);

                new EditorStyleManager((EditDocument) doc, thisArg.config.eventBroadcaster).notifyOfStyleChanges();
            }
            try {
                // True only for a single table: the raw text opens with <table, closes with
                // </table>, and has no further <table from index 6 on. Text holding an inner table
                // fails the last test.
                final boolean nestedTable =
						stringValue.startsWith("<table") && stringValue.endsWith("</table>") && stringValue.indexOf("<table", 6) == -1;
                thisArg.htmlInserter.pasteTable(editorPane, sb.toString(), nestedTable);
            } catch (PasteException ex) {
                // When the table paste throws, content starting with <li at a caret already inside
                // a list is wrapped in <ul> so the items have a parent; insert and append modify
                // sb itself.
                HtmlInserter.insertHtml(editorPane, thisArg.documentModifier,
                        sb.toString().trim().startsWith("<li") && ListHelper.getListTypeAtCaret((JTextPane) editorPane).isPresent()
                                ? sb.insert(0, "<ul>").append("</ul>").toString() : sb.toString());
            }
        }
    }
}
