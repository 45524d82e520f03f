/*
 * Writes text inside PRE, splitting it at line breaks. HtmlReader keeps this handler current for
 * text until PRE ends.
 */
package app.editor;

import javax.swing.text.html.HTML;

/**
 * Writes preformatted text, closing the implied paragraph after each line break.
 */
public final class PreformattedHandler extends TagHandler {

    /**
     * @see TagHandler#text(HtmlElementWriter, char[])
     */
    @Override
    public final void text(final HtmlElementWriter writer, final char[] chars) {
        int start = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                // Each line is written with its newline, and then the implied paragraph is closed.
                // For example, "a\nb" writes "a\n", ends IMPLIED, then writes "b".
                writer.writeText(chars, start, i - start + 1, true);
                start = i + 1;
                writer.writeEndTag(HTML.Tag.IMPLIED);
            }
        }
        if (chars.length - start > 0) {
            writer.writeText(chars, start, chars.length - start, true);
        }
    }


}
