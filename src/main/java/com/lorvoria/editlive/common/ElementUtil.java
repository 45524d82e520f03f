package com.lorvoria.editlive.common;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** The tag of an element; ElementUtils does the work. */
public final class ElementUtil {
    private ElementUtil() {
    }

    public static HTML.Tag getTag(final Element element) {
        // Same null rules as ElementUtils: a null element or one without an HTML tag gives null.
        return ElementUtils.getTag(element);
    }
}
