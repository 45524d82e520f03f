/*
 * Supplies the plain text rendering of clipboard content when the import mode is PLAIN_TEXT. It
 * prefers a text/plain flavor offered by the transferable and runs that text back through the
 * converter. When no such flavor is offered, it converts the original clipboard text directly.
 */
package app.editor;

import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class PlainTextImportTask extends Supplier<String> {

    final Transferable transferable;
    private String clipboardText;
    final LorvoriaEditorPane pane;
    final WordPasteCleaner cleaner;
   
    final ClipboardContentConverter converter;

    PlainTextImportTask(final ClipboardContentConverter converter, final Transferable transferable, final String clipboardText, final LorvoriaEditorPane pane, final WordPasteCleaner cleaner) {
        this.converter = converter;
        this.transferable = transferable;
        this.clipboardText = clipboardText;
        this.pane = pane;
        this.cleaner = cleaner;
    }

    @Override
    public String get() {
        final String result;
        final DataFlavor plainTextFlavor = PlainTextFlavors.findPlainTextFlavor(transferable);
        if (plainTextFlavor == null) {
            ClipboardContentConverter.log.error("No plain text version available.");
            // The error is logged, but the paste still goes ahead with the text already in hand.
            result = converter.plainTextConverter.convertPlainText(clipboardText);
        } else {
            // If the flavor cannot be read, mapOr falls back to clipboardText as it stands,
            // without plain text conversion.
            result = TextReaderFactory.readTextFlavor(plainTextFlavor, transferable).mapOr(new Function<String, String>() {
                @Override
                public String apply(String t) {
                    // A null from convertClipboard, such as for empty text, yields empty text.
                    final Object converted = converter.convertClipboard(plainTextFlavor, t, pane, transferable, cleaner);
                    return converted == null ? "" : converted.toString();
                }
            }, clipboardText);
        }

        return result;
    }
}
