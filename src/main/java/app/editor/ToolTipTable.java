/*
 * Table that passes itself and every tooltip it creates through Fonts.applyLight, so both get the
 * same font treatment.
 */
package app.editor;

import javax.swing.JTable;
import javax.swing.JToolTip;

@SuppressWarnings("serial")
public class ToolTipTable extends JTable {
    public ToolTipTable() {
        Fonts.applyLight(this);
    }

    @Override
    public JToolTip createToolTip() {
        final JToolTip replacement = super.createToolTip();
        Fonts.applyLight(replacement);
        return replacement;
    }
}
