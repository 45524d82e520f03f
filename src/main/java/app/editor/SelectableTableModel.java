package app.editor;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

/**
 * Table model in which storing true clears column 1 in every row first, unless the select-all box
 * is ticked. This keeps column 1 to one true row at a time.
 */
public final class SelectableTableModel extends DefaultTableModel {

    private final JCheckBox selectAllBox;

    public SelectableTableModel(Vector<Vector<Object>> data, Vector<String> columns, JCheckBox selectAllBox) {
        super(data, columns);
        this.selectAllBox = selectAllBox;
    }

    @Override
    public final Class<?> getColumnClass(int column) {
        // The type is taken from row 0; an empty table, or a null in row 0, uses the default type.
        Object value = getRowCount() > 0 ? getValueAt(0, column) : null;
        return value != null ? value.getClass() : super.getColumnClass(column);
    }

    @Override
    public final void setValueAt(Object value, int row, int column) {
        if ((value instanceof Boolean) && ((Boolean) value).booleanValue() &&
                !selectAllBox.isSelected()) {
            // The recursive calls pass FALSE, so they skip this loop. For example, with column 1
            // holding true and false, setting row 1 to true with the box unticked gives false and
            // false, and then true in row 1. The clearing runs whichever column is being set.
            for (int i = 0; i < getRowCount(); i++) {
                setValueAt(Boolean.FALSE, i, 1);
            }
        }
        super.setValueAt(value, row, column);
    }
}
