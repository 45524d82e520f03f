package app.editor;

import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** The text of a document as the reader sees it. */
public final class DocumentText {
    private DocumentText() {
    }

    /**
     * The whole text, with the ranges that tracked changes show struck through (removed text)
     * blanked out. A null manager gives the plain text.
     */
    public static String getText(final Document document, final OperationManager manager) throws BadLocationException {
        final int length = document.getLength();
        final char[] text = document.getText(0, length).toCharArray();
        if (manager != null) {
            for (final Operation operation : manager.getOperationsToRenderInRange(0, length)) {
                if (operation.isStrikeThrough()) {
                    // Each range is clipped to the document, so an operation reaching past either
                    // end blanks only text that exists.
                    final int end = Math.min(length, operation.getEndAffectedRange());
                    for (int i = Math.max(0, operation.getStartAffectedRange()); i < end; i++) {
                        // A space for each struck character keeps the text as long as the
                        // document, so offsets still match.
                        text[i] = ' ';
                    }
                }
            }
        }
        return new String(text);
    }
}
