/*
 * Edits a select element through the caller's property map. The constructor copies the name, size,
 * multiple flag and options into fields and a three-column table backed by OptionsModel.rows.
 * getProperties writes them back into that map. It refills the combo box model stored under
 * StyleConstants.ModelAttribute from the rows and selects the first selected option. Any cell edit
 * in progress is committed before rows are added or removed, and before getProperties reads them.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MutableComboBoxModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

/** Edits the name, size and multiple flag of a selection list and its options (label, value, selected). */
public final class SelectFieldDialog extends PropertiesDialog {

  private final JTextField sizeField = ComponentFactory.createTextField(5);
  private final JCheckBox multipleBox = ComponentFactory.createCheckBox(Messages.getMessage(1915), false);
  private final OptionsModel options = new OptionsModel();
  private final JTable table = ComponentFactory.createTable(options);
  /** The caller's map: getProperties writes the edits back into it. */
  private final Map<Object, Object> properties;

  public SelectFieldDialog(final Frame owner, final Map<Object, Object> properties) {
    super(owner, Messages.getMessage(1913));
    this.properties = properties;
    valueLabel.setText(Messages.getMessage(1906));
    setupDialog();
    LayoutHelper.addField(constraints, getContentPane(), sizeField);
    addLabel(ComponentFactory.createLabel(""));
    LayoutHelper.addField(constraints, getContentPane(), multipleBox);
    // Column 0 holds the Option itself; its editor sets the label on it, which setValueAt leaves
    // alone.
    table.getColumnModel().getColumn(0).setCellEditor(new OptionCellEditor());
    final JScrollPane scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(320, 120));
    TextFieldDialog.addRow(this, Messages.getMessage(1914), scroll);
    final JPanel edits = new JPanel();
    edits.add(button(1916, new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Committing the pending edit first keeps a half-typed value in the row it was typed in.
        stopEditing();
        options.add(new Option(new SimpleAttributeSet()));
      }
    }));
    edits.add(button(1917, new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        stopEditing();
        // With no row selected the index is -1, and nothing is removed.
        if (table.getSelectedRow() >= 0) {
          options.remove(table.getSelectedRow());
        }
      }
    }));
    TextFieldDialog.addRow(this, "", edits);
    LayoutHelper.addButtons(constraints, getContentPane(), buttonPanel());
    ComponentUtils.styleDialog(this);
    nameField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.NAME));
    sizeField.setText(TextFieldDialog.textOf(properties, HTML.Attribute.SIZE));
    // Any non-null MULTIPLE value counts as set, whatever its text.
    multipleBox.setSelected(properties.get(HTML.Attribute.MULTIPLE) != null);
    final Object model = properties.get(StyleConstants.ModelAttribute);
    // Without a mutable combo box model the table starts empty.
    if (model instanceof MutableComboBoxModel) {
      final MutableComboBoxModel list = (MutableComboBoxModel) model;
      for (int i = 0; i < list.getSize(); i++) {
        // Copies, so that nothing changes on the page until OK.
        final Option option = (Option) list.getElementAt(i);
        // A new Option with the same attributes and label, so that table edits, which replace
        // rows, do not touch the page's own options.
        final Option copy = new Option(option.getAttributes());
        copy.setLabel(option.getLabel());
        options.rows.add(copy);
      }
    }
  }

  /** The list's options (its model, which the page's HTML is written from) change at once. */
  @Override
  public Map<Object, Object> getProperties() {
    // A cell still in edit would otherwise be lost.
    stopEditing();
    PropertyBinder.bind(nameField, properties);
    PropertyBinder.bind(properties, HTML.Attribute.SIZE, sizeField);
    // Unticking stores null for the flag; ticking keeps an existing value and only writes
    // "multiple" when there is none.
    if (!multipleBox.isSelected()) {
      properties.put(HTML.Attribute.MULTIPLE, null);
    } else if (properties.get(HTML.Attribute.MULTIPLE) == null) {
      properties.put(HTML.Attribute.MULTIPLE, "multiple");
    }
    final Object model = TextFieldDialog.keepModel(properties);
    if (model instanceof MutableComboBoxModel) {
      final MutableComboBoxModel list = (MutableComboBoxModel) model;
      // The model is emptied and refilled, so deleted rows disappear and the order follows the
      // table.
      while (list.getSize() > 0) {
        list.removeElementAt(0);
      }
      // Only the first option marked selected becomes the model's selected item, or null when none
      // is, even with multiple on.
      Option selected = null;
      for (final Option option : options.rows) {
        list.addElement(option);
        if (selected == null && option.isSelected()) {
          selected = option;
        }
      }
      list.setSelectedItem(selected);
    }
    return properties;
  }

  private void stopEditing() {
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }
  }

  private static JButton button(final int messageId, final ActionListener listener) {
    final JButton button = ComponentFactory.createButton(Messages.getMessage(messageId));
    button.addActionListener(listener);
    return button;
  }

  /** The options as rows: the option itself (its label), its value, whether it is selected. */
  private static final class OptionsModel extends AbstractTableModel {
    final List<Option> rows = new ArrayList<Option>();

    public int getRowCount() {
      return rows.size();
    }

    public int getColumnCount() {
      return 3;
    }

    @Override
    public String getColumnName(final int column) {
      // Three consecutive message ids from 1918 give the headers, one per column.
      return Messages.getMessage(1918 + column);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
      // Boolean makes column 2 a checkbox; column 0, as Object, uses the custom option editor set
      // in the constructor.
      return column == 2 ? Boolean.class : column == 1 ? String.class : Object.class;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
      return true;
    }

    public Object getValueAt(final int row, final int column) {
      final Option option = rows.get(row);
      if (column == 0) {
        return option;
      }
      final Object value = option.getAttributes().getAttribute(HTML.Attribute.VALUE);
      // A missing VALUE shows as an empty string.
      return column == 1 ? (value == null ? "" : value.toString()) : Boolean.valueOf(option.isSelected());
    }

    /** The label is set on the option by its editor; a value or selection makes a new option. */
    @Override
    public void setValueAt(final Object value, final int row, final int column) {
      final Option option = rows.get(row);
      // Column 0 changes nothing here, since its editor already set the label; the row is only
      // repainted.
      if (column > 0) {
        // The option is not edited in place: a copy of its attributes is changed and a new Option
        // made from it, keeping the label.
        final MutableAttributeSet attributes = new SimpleAttributeSet(option.getAttributes());
        final HTML.Attribute key = column == 1 ? HTML.Attribute.VALUE : HTML.Attribute.SELECTED;
        attributes.removeAttribute(key);
        // An empty value or an untick removes the attribute. Typing "a" writes VALUE "a", and
        // ticking writes SELECTED as "selected".
        if (column == 1 ? !"".equals(value) : Boolean.TRUE.equals(value)) {
          attributes.addAttribute(key, column == 1 ? value : "selected");
        }
        final Option changed = new Option(attributes);
        changed.setLabel(option.getLabel());
        rows.set(row, changed);
      }
      fireTableRowsUpdated(row, row);
    }

    void add(final Option option) {
      // New options start with an empty label rather than none.
      option.setLabel("");
      rows.add(option);
      // The new row is the last one, so both bounds of the fired range are its index.
      fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    void remove(final int row) {
      rows.remove(row);
      fireTableRowsDeleted(row, row);
    }
  }
}
