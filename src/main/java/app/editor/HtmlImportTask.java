/*
 * Defers HTML cleaning until get is called. At that moment it fetches the pane's current
 * HTMLDocument style sheet and passes it, with the stored HTML and import mode, to the
 * WordPasteCleaner held in importContext.
 */
package app.editor;

import com.lorvoria.editlive.view.LorvoriaEditorPane;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

final class HtmlImportTask extends Supplier<String> {

    private WordPasteCleaner importContext;
    private String html;
    private ImportMode importMode;
    private LorvoriaEditorPane pane;

    HtmlImportTask(final WordPasteCleaner importContext, final String html, final ImportMode importMode, final LorvoriaEditorPane pane) {
        this.importContext = importContext;
        this.html = html;
        this.importMode = importMode;
        this.pane = pane;
    }

    @Override
    public String get() {
        final StyleSheet hdocss2 = ((HTMLDocument) pane.getDocument()).getStyleSheet();

        return importContext.runCleaning(html, importMode, hdocss2);
    }
}
