package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;

/** Inserts pasted or dropped HTML into an editor in place of its selection. */
public final class CustomActionHandler2 {

    private static final Log log = LogFactory.getLog(CustomActionHandler2.class);

    private CustomActionHandler2() {
    }

    /**
     * Text that comes before the first block of the markup (as in "a&lt;br&gt;b&lt;p&gt;c" from
     * plain text) joins the paragraph at the selection; the blocks go in after that paragraph.
     */
    public static void insertHtml(final EditorPane pane, final DocumentModifier modifier, final String html) {
        final int start = pane.getSelectionStart();
        final int end = pane.getSelectionEnd();
        try {
            if (end > start) {
                modifier.remove(start, end);
            }
            final int split = firstBlock(html);
            if (split > 0 && !html.substring(0, split).trim().isEmpty()) {
                modifier.insertHtml(start, html.substring(split));
                modifier.insertHtml(start, html.substring(0, split));
            } else {
                modifier.insertHtml(start, html);
            }
        } catch (BadLocationException e) {
            log.error("Unable to insert HTML at " + start + ".", e);
        }
    }

    /** Where the first block tag outside any element starts, or -1. */
    private static int firstBlock(final String html) {
        int at = 0;
        int depth = 0;
        for (final HtmlFilter.Token token : HtmlFilter.tokenize(html)) {
            if (token.kind == HtmlFilter.Token.START) {
                final HTML.Tag tag = HTML.getTag(token.name.toLowerCase());
                if (depth == 0 && tag != null && tag.isBlock()) {
                    return at;
                }
                if (!token.selfClosing && !HtmlFilter.VOID.contains(token.name.toLowerCase())) {
                    depth++;
                }
            } else if (token.kind == HtmlFilter.Token.END && depth > 0) {
                depth--;
            }
            at += token.raw.length();
        }
        return -1;
    }
}
