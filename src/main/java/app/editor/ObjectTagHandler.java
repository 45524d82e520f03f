/*
 * Writes OBJECT and APPLET start tags through writeStartTag and ignores their end tags, so this
 * handler writes the element once at its start and never closes it.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A tag handler for inserted objects
 *
 */
public class ObjectTagHandler extends EmptyTagHandler {

    @Override
    public final void startTag(final HtmlElementWriter writer, final HTML.Tag tag,
                               final MutableAttributeSet attributes) {
        writer.writeStartTag(tag, attributes);
    }

    @Override
    public void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
    }
}
