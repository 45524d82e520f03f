/*
 * Receives the FileSelection from the open dialog, replaces the editor's content with its HTML and
 * records the selected file's path in the context.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.FileSelection;

final class OpenCallback extends Consumer {
    private FileCommandHandler actions;
    OpenCallback(FileCommandHandler actions) {
        this.actions = actions;
    }

    @Override
    public final void consume(Object value) {
        var contents = (FileSelection)value;
        
        var actions2 = this.actions;
        // reset runs before insertHtml, so the opened content does not merge with the previous
        // document.
        actions2.editor.reset();
        this.actions.editor
        .insertHtml(contents.content);
        this.actions.context.setFilePath(
            contents.file.toString()
        );
    }
}
