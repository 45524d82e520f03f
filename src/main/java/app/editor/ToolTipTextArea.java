/*
 * Text area that passes itself and every tooltip it creates through Fonts.applyLight.
 */
package app.editor;

import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.text.Document;

@SuppressWarnings("serial")
public class ToolTipTextArea extends JTextArea {
    public ToolTipTextArea() {
        Fonts.applyLight(this);
    }

    public ToolTipTextArea(Document doc, int rows, int cols) {
        // The null text leaves the given document's content as it is.
        super(doc, null, rows, cols);
        Fonts.applyLight(this);
    }

    @Override
    public JToolTip createToolTip() {
        final JToolTip replacement = super.createToolTip();
        Fonts.applyLight(replacement);
        return replacement;
    }
}
