/*
 * Closes the body in the writer before the default end tag for BODY is written.
 */
package app.editor;

import javax.swing.text.html.HTML;

public final class BodyTagHandler extends TagHandler {
    
    public final void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
        writer.closeBody();   
        super.endTag(writer, tag);
    }
}
