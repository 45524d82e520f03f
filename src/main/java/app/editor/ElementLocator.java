package app.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import com.lorvoria.editlive.common.ElementUtils;

public final class ElementLocator
{
    /**
     * Find an <code>Element</code> in the chain of ancestors of the character
     * <code>Element</code> at <code>offset</code>. The chain runs from the
     * outermost element (the HTML element, when reached) down to the character
     * <code>Element</code>. Boundary elements add an empty slot in front of
     * themselves; when <code>index</code> lands on such a slot the boundary
     * element itself is returned. <code>index</code> is limited to the last
     * entry of the chain.
     * @param doc an HTMLDocument
     * @param offset a position in <code>doc</code>
     * @param bias with a backward bias the character before <code>offset</code> is used
     * @param index the position in the chain, 0 being the outermost element
     * @return the <code>Element</code> at <code>index</code> in the chain
     */
    public static Element findElementAt(HTMLDocument doc, int offset, Position.Bias bias, int index)
    {
        // With a backward bias the character before the offset is used, so an offset of 5 looks at
        // the character element covering offset 4.
        if (bias == Position.Bias.Backward)
        {
            offset--;
        }

        Element elem = doc.getCharacterElement(offset);
        List elements = new ArrayList();
        // The walk stops at the HTML element, or at the root when no HTML ancestor exists, so the
        // chain holds only the elements below it.
        while (elem != null && !ElementUtils.isTagElement(elem, HTML.Tag.HTML))
        {
            // Inserting at the front keeps the chain ordered from outermost to innermost, with the
            // character element last.
            elements.add(0, elem);
            if (CaretExtended.isBoundary(elem))
            {
                // The null slot goes in front of the boundary element, so an index landing on it
                // resolves to that element.
                elements.add(0, null);
            }

            elem = elem.getParentElement();
        }

        // The HTML element, if reached, becomes entry 0 of the chain.
        if (elem != null)
        {
            elements.add(0, elem);
        }

        // An index past the end is clamped to the innermost entry. For a chain of 4 entries, an
        // index of 9 becomes 3.
        if (index >= elements.size())
        {
            index = elements.size() - 1;
        }
        elem = (Element) elements.get(index);
        if ((elem == null))
        {
            // The entry after a null slot is always its boundary element, so index + 1 stays in
            // range.
            elem = (Element) elements.get(index + 1);
        }
        return elem;
    }
}
