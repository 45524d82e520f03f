/*
 * Used for A tags. They are written as formatting tags, and if nothing was written between the
 * start and end tags, one space is inserted before closing so the element is not empty.
 */
package app.editor;

import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class SpaceAfterTagHandler extends FormattingTagHandler {

    private final Stack<Integer> positionStack = new Stack<Integer>();

    public final void startTag(final HtmlElementWriter writer,
                               final HTML.Tag tag, final MutableAttributeSet attributes) {
        super.startTag(writer, tag, attributes);
        // Positions are pushed after the start tag, so each nested A compares against its own
        // start. For example, a start at 10 and an end at 10 writes a space.
        positionStack.push(writer.getPosition());
    }

    public final void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
        final int previousPosition = positionStack.pop();
        if (previousPosition == writer.getPosition()) {
            // Nothing was written inside this tag
            writer.writeText(" ".toCharArray());
        }
        super.endTag(writer, tag);
    }
}
