package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * The removal of one whole element, such as a table or an image; the element is found again by its
 * start and depth.
 */
public class TrackedOperation extends RemoveOperation {

    private final Element element;
    /**
     * Taken at construction; with the start offset it finds the element again.
     */
    private final int depth;

    public TrackedOperation(Element element, Map<String, String> attributes) {
        super(element.getStartOffset(), element.getEndOffset(), attributes);
        this.element = element;
        this.depth = ElementUtils.depthOf(element);
    }

    public final int getDepth() {
        return depth;
    }

    @Override
    public boolean apply(EditDocument doc) throws BadLocationException {
        if (isApplied()) return false;
        final Element current = currentElement(doc);
        // Recorded before the removal, while the content is still there.
        removedContent = new SaxEventRecorder(attributes);
        recordContent(doc, removedContent);
        // Removes the current element, which may not be the one given.
        doc.removeElement(current);
        setApplied(true);
        return true;
    }

    /**
     * The element given, while it is still part of the document; else the one now at its place.
     */
    private Element currentElement(EditDocument doc) {
        Element child = element;
        // A parent that no longer holds the child means the element was cut out. The element at
        // the same start and depth is used instead.
        for (Element parent = element.getParentElement(); parent != null; parent = parent.getParentElement()) {
            if (!hasChild(parent, child)) return ElementUtils.elementAt(doc, getStartAffectedRange(), depth);
            child = parent;
        }
        // A chain ending at another root belongs to a tree the document no longer has.
        return child == doc.getDefaultRootElement() ? element : ElementUtils.elementAt(doc, getStartAffectedRange(), depth);
    }

    private static boolean hasChild(Element parent, Element child) {
        for (int i = 0; i < parent.getElementCount(); i++) {
            // By identity, not by equal content.
            if (parent.getElement(i) == child) return true;
        }
        return false;
    }

    @Override
    public String getXmlType() {
        return "element";
    }
}
