package app.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;

public abstract class CaretStyleReader extends StyleAction {

    /**
     * Returns the common value of the given style attribute in the current selection.
     *
     * If the selection holds a single element, the value is read through the given source.
     * Otherwise the element rules of the selected elements are gathered; if all are for the
     * same value then this value is returned.
     *
     * If there are no common values then "" is returned.
     */
    public static String getCommonValue(EditorPane editor, CSS.Attribute ca, CaretValueReader supply) {
        CaretExtended cs = (CaretExtended) editor.getCaret();
        Collection<? extends Element> elements = cs.getSelectedElements();
        boolean single;
        // With exactly two elements, the selection still counts as single when the first is a leaf
        // starting or ending at the selection end, the larger of dot and mark.
        if (elements.size() == 2) {
            int end = Math.max(cs.getDot(), cs.getMark());
            Element first = elements.iterator().next();
            // a leaf that starts or ends at the selection end counts as a single element
            single = first.isLeaf() && (first.getEndOffset() == end || first.getStartOffset() == end)
                    || elements.size() == 1;
        } else {
            single = elements.size() == 1;
        }
        if (single) {
            supply.prepare(editor);
            return supply.result();
        }

        List<AttributeSet> elementRules = new ArrayList<>(elements.size());
        EditDocument document = editor.getEditorDocument();
        EditorStyleSheet styles = (EditorStyleSheet) document.getStyleSheet();
        for (Element element : elements) {
            // The rules come from the character element at the element's start, not from the
            // element itself.
            int o = element.getStartOffset();
            Element e = document.getCharacterElement(o);
            Element parent = element.getParentElement();
            // Outside tables, an element is skipped when its character run ends with its parent or
            // it has no parent. If every element is skipped, commonValue gets an empty list and
            // returns null.
            if (!HtmlAttributes.isTableAt(document, o)
                && (parent == null || e.getEndOffset() == parent.getEndOffset()))
            {
                // skip elements whose character run ends with their parent
                continue;
            }
            elementRules.add(styles.getElementRules(e));
        }
        return commonValue(elementRules, ca);
    }

    /**
     * Returns the value that every AttributeSet in the List has for the attribute,
     * "" if the values differ, or null if the List is empty.
     */
    private static String commonValue(List<AttributeSet> list, CSS.Attribute attr) {
        String common = null;
        for (AttributeSet elementRules : list) {
            Object value;
            // Font size is read through FontSizeFormat, other attributes directly. Each rule set
            // without a value gives "", as values that differ do.
            value = attr == CSS.Attribute.FONT_SIZE
                    ? FontSizeFormat.fontSizeOf(elementRules)
                    : elementRules.getAttribute(attr);
            String valueString = value == null ? "" : value.toString();
            // Once the values differ the result stays "", e.g. 12px, 12px, 14px, 12px gives "".
            common = common == null ? valueString : common.isEmpty() || common.equals(valueString)
                                                    ? common
                                                    : "";
        }
        return common;
    }
}
