/*
 * Creates JPanels with a white background; createGridBagPanel is the GridBagLayout shortcut used
 * for the attachment cell panels.
 */
package app.editor;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public final class PanelFactory {
    public static JPanel createGridBagPanel() {
        return createPanel(new GridBagLayout());
    }

    public static JPanel createPanel(final LayoutManager layout) {
        final JPanel panel = new JPanel(layout);
        panel.setBackground(Color.white);
        return panel;
    }
}
