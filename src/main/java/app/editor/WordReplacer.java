/*
 * Puts a chosen synonym into the editor: empty text is ignored; otherwise SelectWordAction runs
 * against the editor and the selection becomes the base word.
 */
package app.editor;

import java.awt.event.ActionEvent;

public final class WordReplacer {
    private final EditorPane editor;

    public WordReplacer(EditorPane editor) {
        this.editor = editor;
    }

    public final void replace(Synonym text) {
        if (!text.toString().isEmpty()) {
            new SelectWordAction().actionPerformed(
                new ActionEvent(this.editor, ActionEvent.ACTION_PERFORMED, "selectwordaction"));
            this.editor.replaceSelection(text.getBaseWord());
        }
    }
}
