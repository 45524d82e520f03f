package app.editor;

import com.lorvoria.editlive.java2.editor.EditDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * This class contains the logic for getting the HTML Element path to the current selection in the document.
 */
public final class ElementPath
{
    /**
     * Returns the tag name at the selection start, followed by '.' and its class if it has one.
     */
    public static String getElementPath(final EditorPane editorPane) {
        final EditDocument doc = (EditDocument) editorPane.getDocument();

        // Only the selection start is examined, never the selection end.
        Element element = doc.getCharacterElement(editorPane.getSelectionStart());
        // Fall back to the input attributes when the filtered element attributes hold only one entry.
        AttributeSet attr = AttributeFilter.filter(element.getAttributes());
        if (attr.getAttributeCount() == 1) {
            attr = AttributeFilter.filter(editorPane.getInputAttributes());
        }

        // P stays the type when the walk up the tree runs out of parents.
        Object elementType = HTML.Tag.P;
        String elementClass;
        /* Span, a and address are checked first; the class attribute is read from their nested attribute set. */

        if (hasClassAttribute(HTML.Tag.SPAN, attr)) {
            // A span with a class wins over an a with a class. Both read the class from their
            // nested attribute set.
            AttributeSet spanAtt = (AttributeSet) attr.getAttribute(HTML.Tag.SPAN);
            elementClass = getClassName(spanAtt);
            elementType = "span";
        } else if (hasClassAttribute(HTML.Tag.A, attr)) {
            AttributeSet aAtt = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            elementClass = getClassName(aAtt);
            elementType = "a";
        } else if (attr.getAttribute(HTML.Tag.ADDRESS) != null) {
            AttributeSet addrAtt = (AttributeSet) attr.getAttribute(HTML.Tag.ADDRESS);
            elementClass = getClassName(addrAtt);
            elementType = "address";
        } else {
        /* To get the element type we navigate up the tree past content and implied elements. */
            Object name;

            // After the first step up, unfiltered element attributes are read. Reaching the root
            // sets name to null, keeping the P default, and the class comes from the last
            // attributes read.
            while ((name = attr.getAttribute(AttributeSet.NameAttribute)) == HTML.Tag.CONTENT || name == HTML.Tag.IMPLIED) {
                if ((element = element.getParentElement()) == null) {
                    name = null;
                    break;
                }
                attr = element.getAttributes();
            }

            elementClass = getClassName(attr);
            if (name != null) {
                elementType = name.toString();
            }
        }

        String result;

        // The result is "p" with no class, or "span.note" with class "note".
        if (elementClass == null) {
        /* If no class, then we just return as usual */
            result = elementType.toString();
        } else {
        /* If there is a class, we append it to the element with a '.' */
            result = elementType.toString() + '.' + elementClass;
        }

        return result;
    }


    /**
     * Checks to see if an attribute is of a certain type, then sees if this attribute contains a "class" attribute.
     * @param whatToCheck the tag to look up in the attribute set
     * @param forAttribute the attribute to check to see if it contains a class for what to check
     * @return true if whatToCheck is in forAttribute and whatToCheck contains a class
     */
    private static boolean hasClassAttribute(final HTML.Tag whatToCheck, final AttributeSet forAttribute)
    {
        boolean hasClass = false;

        // The nested value is cast to an AttributeSet, so it must be one.
        if (forAttribute.getAttribute(whatToCheck) != null && // it is present
                ((AttributeSet) forAttribute.getAttribute(whatToCheck)).isDefined(HTML.Attribute.CLASS)) {
            hasClass = true;
        }

        return hasClass;
    }

    /**
     * Gets the class attribute of an attribute set
     * @param attr the attribute set to read
     * @return the class attribute if it is defined, null otherwise
     */
    private static String getClassName(final AttributeSet attr)
    {
        String elementClass = null;

        if (attr.isDefined(HTML.Attribute.CLASS)) {
            // A defined class is cast to String.
            elementClass = (String) attr.getAttribute(HTML.Attribute.CLASS);
        }

        return elementClass;
    }
}
