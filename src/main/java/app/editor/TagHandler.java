package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Default implementation for a TagHandler.
 */
public class TagHandler {

    /**
     * Write the start tag.
     *
     * @param writer     the writer
     * @param tag        the tag to write
     * @param attributes the attributes to write
     */
    public void startTag(final HtmlElementWriter writer, final HTML.Tag tag,
                              final MutableAttributeSet attributes) {
        writer.writeTag(tag, attributes);
        return;
    }

    /**
     * Write the end tag.
     * @param writer the writer
     * @param tag    the tag to write
     */
    public void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
        writer.writeEndTag(tag);
    }

    /**
     * Write text.
     *
     * @param writer the writer
     * @param chars  text as array of chars
     */
    public void text(final HtmlElementWriter writer, final char[] chars) {
        writer.writeText(chars);
    }

    /**
     * Write a comment.
     *
     * @param writer the writer
     * @param chars  comment as array of chars
     */
    public void comment(final HtmlElementWriter writer, final char[] chars) {
        writer.writeComment(chars);
    }

    /**
     * Flush pending content to the writer.
     *
     * @param writer the writer
     */
    public void flush(final HtmlElementWriter writer) {
    }

    /**
     * Write an combination of start and end tag.
     *
     * @param writer the writer
     * @param tag the tag
     * @param attributes the attributes
     */
    public void simpleTag(final HtmlElementWriter writer, final HTML.Tag tag,
                               final MutableAttributeSet attributes) {
           // A simple tag is written as a start tag only; no end tag follows.
           writer.writeStartTag(tag, attributes);
    }
}
