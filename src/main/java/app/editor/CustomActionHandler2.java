package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import javax.swing.text.BadLocationException;

/** Inserts HTML into an editor in place of its selection, as one change of its modifier. */
public final class CustomActionHandler2 {

    private static final Log log = LogFactory.getLog(CustomActionHandler2.class);

    private CustomActionHandler2() {
    }

    public static void insertHtml(final EditorPane pane, final DocumentModifier modifier, final String html) {
        final int start = pane.getSelectionStart();
        final int end = pane.getSelectionEnd();
        try {
            if (end > start) {
                modifier.remove(start, end);
            }
            modifier.insertHtml(start, html);
        } catch (BadLocationException e) {
            log.error("Unable to insert HTML at " + start + ".", e);
        }
    }
}
