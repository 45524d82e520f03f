package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Writes the contents of STYLE tags as plain strings.
 */
public final class StyleTagHandler extends TagHandler {
    
    /**
     *  do nothing
     */
    public final void startTag(final HtmlElementWriter writer, final HTML.Tag tag, final MutableAttributeSet attributes) {
    }

    /**
     * do nothing
     */
    public final void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
    }
    
    /**
     * just output text without any tags
     */
    public final void text(final HtmlElementWriter writer, final char[] chars) {
        // Style text and comments are written as raw strings, not as document text.
        writer.writeString(new String(chars));
    }

    /**
     * Writes comment without tags
     */
    public final void comment(final HtmlElementWriter writer, final char[] chars) {
        writer.writeString(new String(chars));
    }
    
}
