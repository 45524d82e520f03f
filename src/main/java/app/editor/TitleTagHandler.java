package app.editor;

import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Keeps the text of TITLE as the document's title property and marks where the title stands
 * with a hidden start and end element.
 */
public final class TitleTagHandler extends TagHandler {

    @Override
    public void startTag(final HtmlElementWriter writer, final HTML.Tag tag,
                         final MutableAttributeSet attributes) {
        writer.writeStartTag(tag, attributes);
    }

    @Override
    public void text(final HtmlElementWriter writer, final char[] chars) {
        // Each text run replaces the title, so only the last run inside TITLE is kept.
        writer.getDocument().putProperty(Document.TitleProperty, new String(chars));
    }

    @Override
    public void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
        final MutableAttributeSet end = new SimpleAttributeSet();
        // The end is written as a start tag marked ENDTAG, so it stays a hidden element in the
        // document.
        end.addAttribute(HTML.Attribute.ENDTAG, "true");
        writer.writeStartTag(tag, end);
    }
}
