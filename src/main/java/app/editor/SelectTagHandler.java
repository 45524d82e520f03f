/*
 * Builds a combo box model for a SELECT element from its OPTION children. The SELECT start tag
 * copies its attributes and attaches a new model. Each OPTION start tag adds an Option and selects
 * it if it is marked SELECTED, and text sets that option's label. The SELECT end tag writes the
 * whole element once as a simple tag. The fields carry this state between calls, so OPTION tags
 * need a preceding SELECT start tag.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Constructor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

/**
 * A TagHandler for SELECT tags.
 *
 */
public class SelectTagHandler extends EmptyTagHandler {

    private static final Log log = LogFactory.getLog(SelectTagHandler.class);

    /**
     * The combo box model to insert options into.
     */
    private DefaultComboBoxModel comboModel;

    /**
     * The attribute set to use.
     */
    private MutableAttributeSet selectAttributes;

    /**
     * The current option.
     */
    private Option currentOption;

    @Override
    public final void startTag(final HtmlElementWriter writer, final HTML.Tag tag,
                               final MutableAttributeSet attributes) {
        if (tag == HTML.Tag.SELECT) {
            selectAttributes = AttributeSets.copyOf(attributes);
            try {
                // The combo model class is package-private in Swing, so it is built by reflection;
                // on failure a plain DefaultComboBoxModel is used instead.
                final Constructor constructor
                        = Class.forName("javax.swing.text.html.OptionComboBoxModel")
                        .getDeclaredConstructor();
                constructor.setAccessible(true);
                comboModel = (DefaultComboBoxModel) constructor.newInstance();
                selectAttributes.addAttribute(StyleConstants.ModelAttribute, comboModel);
            } catch (final Exception e) {
                log.fatal("Failed to create OptionComboBoxModel", e);
                comboModel = new DefaultComboBoxModel();
                // The fallback model is attached the same way, so the written element always
                // carries a model.
                selectAttributes.addAttribute(StyleConstants.ModelAttribute, comboModel);
            }
        } else {
            // The option keeps a copy of its attributes. A later SELECTED option replaces the
            // earlier selection, so the last one wins.
            currentOption = new Option(AttributeSets.copyOf(attributes));
            comboModel.addElement(currentOption);
            if (attributes.getAttribute(HTML.Attribute.SELECTED) != null) {
                comboModel.setSelectedItem(currentOption);
            }
        }
    }

    @Override
    public final void text(final HtmlElementWriter writer, final char[] chars) {
        // Each text chunk replaces the label rather than appending to it.
        currentOption.setLabel(new String(chars));
    }

    @Override
    public final void endTag(final HtmlElementWriter writer, final HTML.Tag tag) {
        if (tag == HTML.Tag.SELECT) {
            // SELECT is written once, at its end, carrying the filled model. The inherited
            // simpleTag writes it through writeStartTag.
            simpleTag(writer, tag, selectAttributes);
        }
        currentOption = null;
    }
}
