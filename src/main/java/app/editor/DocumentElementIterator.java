package app.editor;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;

/**
 * Walks an element and everything below it in document order, parents before their children.
 */
public final class DocumentElementIterator {

    private final ElementIterator iterator;
    private Element next;

    public DocumentElementIterator(final Element root) {
        iterator = new ElementIterator(root);
        // The first element is read ahead, so hasNext asks nothing of the iterator. The root
        // itself comes first.
        next = iterator.first();
    }

    public boolean hasNext() {
        return next != null;
    }

    /**
     * Gives null once hasNext is false.
     */
    public Element nextElement() {
        final Element element = next;
        next = iterator.next();
        return element;
    }
}
