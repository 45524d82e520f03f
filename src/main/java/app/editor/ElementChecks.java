package app.editor;

import com.lorvoria.editlive.common.ElementUtils;

import javax.swing.text.Element;

/** Checks on an element before the caret selects it. */
public final class ElementChecks {
    private ElementChecks() {
    }

    /** True when the element holds more than its closing newline. */
    public static boolean isSelectable(final Element element) {
        // An empty paragraph spanning offsets 5 to 6 holds only its newline, so it is not
        // selectable.
        return element.getEndOffset() - element.getStartOffset() > 1;
    }

    public static boolean isBlock(final Element element) {
        return ElementUtils.isBlockElement(element);
    }
}
