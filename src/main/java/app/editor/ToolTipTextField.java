/*
 * Text field that passes itself and every tooltip it creates through Fonts.applyLight.
 */
package app.editor;

import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.text.Document;

@SuppressWarnings("serial")
public class ToolTipTextField extends JTextField {
    public ToolTipTextField() {
        Fonts.applyLight(this);
    }

    public ToolTipTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        Fonts.applyLight(this);
    }

    public ToolTipTextField(int columns) {
        // A null document and text make JTextField create its default document and start empty,
        // with the given column count.
        this(null, null, columns);
    }

    @Override
    public JToolTip createToolTip() {
        final JToolTip replacement = super.createToolTip();
        Fonts.applyLight(replacement);
        return replacement;
    }
}
