package app.editor;

import javax.swing.text.Element;

/** Finds enclosing elements; the work is MediaElements'. */
public final class ElementFinder {
    private ElementFinder() {
    }

    public static Optional<Element> findEmbedAncestor(final Element element) {
        // Passes the result straight through from MediaElements.
        return MediaElements.findEmbedAncestor(element);
    }
}
