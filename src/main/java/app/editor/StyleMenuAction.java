/*
 * Shows one style drop-down entry whose font and colours are read lazily from the open document's
 * style sheet. The first request for the font or a colour reads the CSS rule named by the item's
 * "value" and stores the results as ordinary action values under the three keys below. Setting a
 * new "value" clears the read flag, so the next request reads the preview again. Until a document
 * is loaded, each request tries again.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/** An item of the style drop-down, shown in the style's font and colours from the document's style sheet. */
public final class StyleMenuAction extends TagComboItem {
    private static final String FONT = "fontface";
    private static final String FOREGROUND = "foregroundcolor";
    private static final String BACKGROUND = "backgroundcolor";

    private final EditorContext context;
    /**
     * Becomes true once a document was there to read from, and false again when "value" changes.
     */
    private boolean previewRead;

    public StyleMenuAction(final EditorContext context) {
        this.context = context;
    }

    /** The heading rows of the style drop-down: shown centred, never chosen as a style. */
    public static LorvoriaAction headingAction() {
        final LorvoriaAction heading = new LorvoriaAction();
        heading.putValue("IS_STYLE_HEADING", Boolean.TRUE);
        heading.setEnabled(false);
        return heading;
    }

    @Override
    public Object getValue(final String key) {
        if (!previewRead && (FONT.equals(key) || FOREGROUND.equals(key) || BACKGROUND.equals(key))) {
            readPreview();
        }
        return super.getValue(key);
    }

    @Override
    public void putValue(final String key, final Object newValue) {
        if ("value".equals(key)) {
            // A new selector makes the stored font and colours stale, so they are read again on
            // the next request.
            previewRead = false;
        }
        super.putValue(key, newValue);
    }

    /** Reads the font and colours of the style's rule; nothing while no document is loaded. */
    private void readPreview() {
        final Object selector = super.getValue("value");
        final EditorPane pane = context.getDocument();
        if (selector == null || pane == null || pane.getEditorDocument() == null) {
            return;
        }
        // Set before the rule lookup, so a selector with no rule is not looked up again until
        // "value" changes.
        previewRead = true;
        final StyleSheet styles = pane.getEditorDocument().getStyleSheet();
        final Style found = styles.getRule(selector.toString());
        if (found == null) {
            return;
        }
        final AttributeSet rule = cssValues(styles, found);
        final Font font = styles.getFont(rule);
        super.putValue(FONT, font);
        // A colour is stored only when the rule sets one, so a rule without a colour leaves any
        // earlier value under that key.
        if (rule.isDefined(CSS.Attribute.COLOR) || rule.isDefined(StyleConstants.Foreground)) {
            super.putValue(FOREGROUND, styles.getForeground(rule));
        }
        if (rule.isDefined(CSS.Attribute.BACKGROUND_COLOR) || rule.isDefined(StyleConstants.Background)) {
            final Color background = styles.getBackground(rule);
            super.putValue(BACKGROUND, background);
        }
    }

    /** The rule with its CSS values as the sheet's getters read them: the editor's rules keep them as text. */
    private static AttributeSet cssValues(final StyleSheet styles, final AttributeSet rule) {
        final MutableAttributeSet set = new SimpleAttributeSet();
        for (final Enumeration<?> names = rule.getAttributeNames(); names.hasMoreElements();) {
            final Object name = names.nextElement();
            final Object value = rule.getAttribute(name);
            if (name instanceof CSS.Attribute && value instanceof String) {
                // addCSSAttribute parses the text, such as "bold" for font-weight, into the value
                // object that the sheet's font and colour getters read.
                styles.addCSSAttribute(set, (CSS.Attribute) name, (String) value);
            } else {
                // Other entries, such as StyleConstants keys or values that are already parsed,
                // are copied unchanged.
                set.addAttribute(name, value);
            }
        }
        return set;
    }
}
