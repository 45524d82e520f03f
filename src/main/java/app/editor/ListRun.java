package app.editor;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.ElementUtils;

/** One list (a UL or OL element) of the document, with its nesting level (1 for a list in no other list). */
public final class ListRun {
    private final Element element;
    private final int level;

    ListRun(final Element element) {
        this.element = element;
        // Fixed when the run is made; it does not follow later changes to the document.
        this.level = ElementUtils.getIndentLevel(element);
    }

    public Element getElement() {
        return element;
    }

    public int getLevel() {
        return level;
    }

    public int getStartOffset() {
        return element.getStartOffset();
    }

    public int getEndOffset() {
        return element.getEndOffset();
    }

    public HTML.Tag getTag() {
        return ElementUtils.getTag(element);
    }

    /** The two lists touch: one ends where the other starts. */
    public boolean isContiguous(final ListRun other) {
        // Either order counts, but only exact offset equality; one character between the lists
        // makes this false.
        return getEndOffset() == other.getStartOffset() || other.getEndOffset() == getStartOffset();
    }
}
