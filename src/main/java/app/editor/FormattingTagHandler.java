/*
 * Converts inline formatting tags and their HTML presentation attributes into CSS attributes
 * before the start tag is written. The static map has two kinds of entry. HTML attribute keys map
 * to a single CSS attribute, while tag keys map to a two-element array holding a CSS attribute and
 * its fixed value. HtmlReader routes FONT, B, I, SPAN and the other inline tags here. End tags
 * only call endFormatting on the writer, never writeEndTag.
 */
package app.editor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Handles explicit formatting.
 */
public class FormattingTagHandler extends EmptyTagHandler {

    /**
     * Mapping from 'HTML' attributes and tags to 'CSS' attributes.
     */
    private static final Map<Object, Object> attributeMap = new HashMap<Object, Object>();

    static {
        attributeMap.put(HTML.Attribute.SIZE, CSS.Attribute.FONT_SIZE);
        attributeMap.put(HTML.Attribute.FACE, CSS.Attribute.FONT_FAMILY);
        attributeMap.put(HTML.Attribute.COLOR, CSS.Attribute.COLOR);
        attributeMap.put(HTML.Tag.B, new Object[]{CSS.Attribute.FONT_WEIGHT, "bold"});
        attributeMap.put(HTML.Tag.I, new Object[]{CSS.Attribute.FONT_STYLE, "italic"});
        attributeMap.put(HTML.Tag.U, new Object[]{CSS.Attribute.TEXT_DECORATION, "underline"});
        // STRIKE and S share this one array, so both give text-decoration line-through.
        Object[] underline = new Object[]{CSS.Attribute.TEXT_DECORATION, "line-through"};
        attributeMap.put(HTML.Tag.STRIKE, underline);
        attributeMap.put(HTML.Tag.S, underline);
        attributeMap.put(HTML.Tag.SUP, new Object[]{CSS.Attribute.VERTICAL_ALIGN, "sup"});
        attributeMap.put(HTML.Tag.SUB, new Object[]{CSS.Attribute.VERTICAL_ALIGN, "sub"});
    }

    /**
     * Writes the given tag to the writer, with its formatting mapped to CSS attributes.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void startTag(final HtmlElementWriter writer, final HTML.Tag tag, final MutableAttributeSet attributes) {
        final PlainAttributeSet mappedAttributes = new PlainAttributeSet();

        Enumeration enumerateAttributes = attributes.getAttributeNames();
        while (enumerateAttributes.hasMoreElements()) {
            Object name = enumerateAttributes.nextElement();
            final CSS.Attribute cssAttribute;
            final String value;
            // Only attribute names found in the map and having a String value are converted. For
            // example, COLOR="red" adds a CSS color through the style sheet's HTML-to-CSS
            // conversion, while other names stay only in the original attributes.
            if ((cssAttribute = (CSS.Attribute) attributeMap.get(name)) != null
                    && (value = (String) attributes.getAttribute(name)) != null) {
                writer.getStyleSheet().addCSSAttributeFromHTML(mappedAttributes, cssAttribute, value);
            }
        }
        Object[] attrCss = (Object[]) attributeMap.get(tag);
        if (attrCss != null) {
            // Tags such as B add a fixed value, for example font-weight bold. Tags absent from the
            // map, such as SPAN, add nothing here.
            writer.getStyleSheet().addCSSAttribute(mappedAttributes, (CSS.Attribute) attrCss[0], (String) attrCss[1]);
        }
        // The writer receives both the original attributes and the mapped CSS set.
        writer.writeStartTag(tag, attributes, mappedAttributes);

    }

    /**
     * @see TagHandler#endTag(HtmlElementWriter, HTML.Tag)
     */
    @Override
    public void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
        writer.endFormatting();
    }
}
