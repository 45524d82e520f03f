/*
 * Builds Swing models for form controls so that INPUT and TEXTAREA content is backed by editable
 * state. A simple INPUT tag gets a toggle model for radio and checkbox types, or a PlainDocument
 * holding its VALUE for text or untyped inputs. A TEXTAREA arrives as a start tag, text and an end
 * tag. The start copies the attributes and creates the document, each text call appends to it, and
 * the end tag writes the element through the simple-tag path. The document and attributes fields
 * carry this state between calls, so one handler instance serves one open element at a time.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class InputTagHandler extends EmptyTagHandler {

    private static final Log log = LogFactory.getLog(InputTagHandler.class);

    /**
     * Value model of the current element. It is replaced in simpleTag or startTag and appended to
     * by insertValue.
     */
    private Document document;

    private MutableAttributeSet attributes;

    private final RadioGroupRegistry radioGroups;

    /**
     * @param radioGroups the radio group registry.
     */
    public InputTagHandler(final RadioGroupRegistry radioGroups) {
        this.radioGroups = radioGroups;
    }

    @Override
    public final void simpleTag(final HtmlElementWriter writer, final HTML.Tag tag,
                                final MutableAttributeSet attributes) {
        final String type = (String) attributes.getAttribute(HTML.Attribute.TYPE);
        if ("radio".equalsIgnoreCase(type)) {
            final JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();
            // Radios sharing a NAME join one ButtonGroup. Because grouping happens before CHECKED
            // is applied, the group keeps at most one radio selected per name.
            radioGroups.assignGroup(model,
                    (String) attributes.getAttribute(HTML.Attribute.NAME));
            attributes.addAttribute(StyleConstants.ModelAttribute, model);
            model.setSelected(attributes.isDefined(HTML.Attribute.CHECKED));
        } else if ("checkbox".equalsIgnoreCase(type)) {
            // A check box shows CHECKED through a toggle model of its own.
            final JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();
            model.setSelected(attributes.isDefined(HTML.Attribute.CHECKED));
            attributes.addAttribute(StyleConstants.ModelAttribute, model);
        } else if (type == null || "text".equalsIgnoreCase(type)) {
            // Text and untyped inputs get a document holding VALUE. TYPE is then set to text, so
            // untyped inputs are also marked as text.
            document = createValueDocument(attributes);
            insertValue((String) attributes.getAttribute(HTML.Attribute.VALUE));
            attributes.addAttribute(HTML.Attribute.TYPE, "text");
        }
        // This is the inherited TagHandler.simpleTag, which writes the tag with the now-extended
        // attributes.
        super.simpleTag(writer, tag, attributes);
    }

    @Override
    public final void startTag(final HtmlElementWriter writer, final HTML.Tag tag,
                               final MutableAttributeSet attributes) {
        // A copy is kept for endTag, which writes the element only after its text has been read.
        this.attributes = AttributeSets.copyOf(attributes);
        document = createValueDocument(this.attributes);
    }

    @Override
    public final void text(final HtmlElementWriter writer, final char[] chars) {
        insertValue(new String(chars));
    }

    @Override
    public final void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
        // No end tag is written. The whole element goes out once as a simple tag carrying the
        // stored attributes and document model.
        super.simpleTag(writer, tag, attributes);
    }

    private void insertValue(final String value) {
        try {
            if (value != null) {
                // Appending at the end makes successive text chunks build the value in order. A
                // null VALUE leaves the document empty.
                document.insertString(document.getLength(), value, new HtmlAttributeSet());
            }
        } catch (final BadLocationException e) {
            log.error("Couldn't insert value into model", e);
        }
    }

    private static Document createValueDocument(final MutableAttributeSet attributes) {
        final Document document = new PlainDocument();
        attributes.addAttribute(StyleConstants.ModelAttribute, document);
        return document;
    }

}
