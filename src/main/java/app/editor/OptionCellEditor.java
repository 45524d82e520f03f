/*
 * Table cell editor for Option values that edits only the option's label in a text field.
 * getTableCellEditorComponent must run first because it stores the option. getCellEditorValue then
 * writes the text into that same Option object and returns it.
 */
package app.editor;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.html.Option;

public final class OptionCellEditor extends AbstractCellEditor implements TableCellEditor {

    private Option option;

    private final JTextField textField = ComponentFactory.createTextField();

    @Override
    public final Object getCellEditorValue() {
        option.setLabel(textField.getText());
        return option;
    }

    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean selected,
            int row, int column) {
        option = (Option) value;
        textField.setText(value.toString());
        return textField;
    }
}
