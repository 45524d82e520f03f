/*
 * Exposes a Swing text element's tag, attributes and kind through the ElementInfo interface,
 * answering each query from the wrapped element through ElementUtils or AttributeCopier.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.model.ElementInfo;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** {@link ElementInfo} view of a Swing text element. */
public final class ElementInfoAdapter implements ElementInfo {

    private final Element element;

    public ElementInfoAdapter(Element element) {
        this.element = element;
    }

    @Override
    public HTML.Tag getTag() {
        return ElementUtils.getTag(element);
    }

    @Override
    public boolean isUnknownCustomTag() {
        return ElementUtils.isUnknownCustomTag(element);
    }

    @Override
    public boolean isScriptTag() {
        return ElementUtils.isScriptTag(element);
    }

    @Override
    public String getAttributesAsString() {
        // The null is cast so that the call resolves to the attributesToString method that takes
        // an EditorConfig. No editor configuration is applied to the conversion.
        return AttributeCopier.attributesToString(element.getAttributes(), (EditorConfig) null);
    }

    @Override
    public int getAttributeAsInt(HTML.Attribute attribute) {
        return ElementUtils.getAttributeAsInt(element, attribute);
    }

}
