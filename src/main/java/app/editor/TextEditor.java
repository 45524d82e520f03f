/*
 * Wraps a syntax-aware editor pane in a bordered scroll pane, and exposes only the scroll pane for
 * embedding and the current text.
 */
package app.editor;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public final class TextEditor {
    private final JEditorPane editor;
    private final JScrollPane scrollPane;

    private TextEditor(JEditorPane editor, JScrollPane scrollPane) {
        this.editor = editor;
        this.scrollPane = scrollPane;
    }

    public static TextEditor create(String text) {
        JEditorPane editor = new JEditorPane();
        editor.setEditorKit(new SyntaxEditorKit());
        // The text is set after the editor kit because setEditorKit replaces the document, which
        // would discard any earlier text.
        editor.setText(text);
        ComponentUtils.applyTheme(editor);
        ComponentUtils.applyBehaviour(editor);
        JScrollPane scrollPane = new JScrollPane(editor);
        scrollPane.setBorder(BorderFactory.createLineBorder(Palette.BORDER));
        return new TextEditor(editor, scrollPane);
    }

    public final JScrollPane getScrollPane() { return scrollPane; }

    public final String getText() { return editor.getText(); }
}
