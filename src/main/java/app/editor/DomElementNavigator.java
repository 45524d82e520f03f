/*
 * Wraps one Swing text element so that sibling and ancestor lookups can be asked of it, passing
 * each query with that element to ElementUtils.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.model.ElementNavigator;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class DomElementNavigator implements ElementNavigator {

    private final Element element;

    public DomElementNavigator(Element element) {
        this.element = element;
    }

    @Override
    public Element getPreviousSibling() {
        return ElementUtils.getPreviousSibling(element);
    }

    @Override
    public Element getAncestorWithTag(HTML.Tag tag) {
        // ElementUtils takes the tag first and the element second, the reverse of this method's
        // own parameter order.
        return ElementUtils.getAncestorWithTag(tag, element);
    }

}
