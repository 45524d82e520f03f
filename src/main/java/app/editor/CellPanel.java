/*
 * Adds LayoutCells to a wrapped JPanel, pairing each component with its constraints; cells go in
 * the order the iterable yields them.
 */
package app.editor;

import javax.swing.JPanel;

public final class CellPanel {
    private final JPanel panel;

    public CellPanel(JPanel panel) {
        this.panel = panel;
    }

    public final void addCells(Iterable<LayoutCell> cells) {
        for (LayoutCell cell : cells) {
            addCell(cell);
        }
    }

    public final void addCell(LayoutCell cell) {
        this.panel.add(cell.component, cell.constraints);
    }
}
