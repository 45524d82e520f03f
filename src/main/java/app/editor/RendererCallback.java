/*
 * Captures one cell's arguments so that any ListCellRenderer can later be asked to draw them;
 * ActionListCellRenderer uses it for the closed combo's display cell.
 */
package app.editor;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

final class RendererCallback implements Function<ListCellRenderer, Component> {
		
    private JList list;
    private String text;
    private int index;
    private boolean selected;
    private boolean focused;

    RendererCallback(JList list, String text, int index, boolean selected, boolean focused)
    {
        this.list = list;
        this.text = text;
        this.index = index;
        this.selected = selected;
        this.focused = focused;
    }

    @Override
    public final Component apply(ListCellRenderer renderer)
    {
        ListCellRenderer glue = (ListCellRenderer) renderer;
        // The stored text is passed as the cell value, in place of the original list item.
        return glue.getListCellRendererComponent(list, text, index, selected, focused);
    }

}
