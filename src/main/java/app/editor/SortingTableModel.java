package app.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that compares values to sort rows.
 * 
 * <p>
 * Sorting criteria are applied in order: only if two rows are equal by the first criterion, the second criterion is applied, and so on.
 * 
 * <p>
 * The <code>ModelChangeListener</code> will clear the sorting keys whenever the structure of the underlying model changes.
 */
public final class SortingTableModel extends AbstractTableModel
{
    /**
     * Sentinel for "no key": direction 0 makes getSortOrder report unsorted. Callers compare
     * against it by identity.
     */
    private static final SortKey NONE = new SortKey(-1, 0);

    /**
     * A comparator that casts the keys to Comparable and compares them.
     */
    private static Comparator<Object> COMPARABLE_ORDER = new Comparator<Object>() {
        @Override
        public int compare(final Object o1, final Object o2) {
            // Reached only for columns whose declared class is Comparable; values of another
            // runtime type throw ClassCastException.
            final Comparable<Object> c1 = (Comparable<Object>)o1;
            return c1.compareTo(o2);
        }
    };

    /**
     * A comparator that compares the keys' string forms.
     */
    private static Comparator<Object> STRING_ORDER = new Comparator<Object>() {
        @Override
        public int compare(final Object o1, final Object o2) {
            // Text order, so "10" sorts before "9".
            return o1.toString().compareTo(o2.toString());
        }
    };

    /**
     * The sort criterion: a column index and a sort direction.
     */
    static final class SortKey
    {
        final private int column;
        final private int direction;

        /**
         * Creates an instance.
         * 
         * @param column
         *            the column index.
         * @param direction
         *            the sort direction (1 for ascending, -1 for descending, 0 for unsorted).
         */
        public SortKey(final int column, final int direction) {
            this.column = column;
            this.direction = direction;
        }
    }

    /**
     * A row of the underlying model, ordered by the sort keys.
     */
    final class SortedRow implements Comparable
    {
        final private int row1;

        public SortedRow(final int row) {
            this.row1 = row;
        }

        /**
         * Keys are tried in list order; the first nonzero result decides. Only direction -1 flips
         * the result.
         */
        private int compareRows(final SortedRow o) {
            final int i1 = row1;
            final int i2 = o.row1;
            final Iterator<SortKey> it = sortKeys.iterator();
            while (it.hasNext()) {
                final SortKey key = it.next();

                final int column = key.column;
                final Object o1 = model.getValueAt(i1, column);
                final Object o2 = model.getValueAt(i2, column);

                int result = 0;

                // Nulls sort first for ascending keys and last for descending ones, because the
                // flip below applies to them too.
                if (o1 == null && o2 == null) {
                    result = 0;
                } else if (o1 == null) { // Define null less than everything.
                    result = -1;
                } else if (o2 == null) {
                    result = 1;
                } else {
                    // Chosen from the column's declared class, not from the values themselves.
                    final Comparator<Object> comp = Comparable.class.isAssignableFrom(model.getColumnClass(column)) ? COMPARABLE_ORDER : STRING_ORDER;
                    result = comp.compare(o1, o2);
                }

                if (result != 0) {
                    return key.direction == -1 ? -result : result;
                }
            }

            return 0;
        }

        /*
         * Should do good enough for a default.
         */
        @Override
        public int hashCode() {
            // Rows that are equal on every key must hash alike, and equals is defined by the keys,
            // so one constant hash satisfies that.
            return 42;
        }

        @Override
        public boolean equals(final Object o) {
            // Two different model rows are equal here when they tie on every sort key.
            return o instanceof SortedRow && compareRows((SortedRow)o) == 0;
        }

        @Override
        public int compareTo(final Object o) {
            return compareRows((SortedRow)o);
        }
    }

    private TableModel model;
    /**
     * Index is the view row, value holds the model row; null until rebuilt by getSortedRows.
     */
    private SortedRow[] sortedRows;
    // The inverse mapping array
    private int[] viewIndexes;

    /* Header renderer and listener things */

    final private class SortHeaderRenderer implements TableCellRenderer
    {
        final private TableCellRenderer delegate;

        public SortHeaderRenderer(final TableCellRenderer delegate1) {
            this.delegate = delegate1;
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            final Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (c instanceof JLabel) {
                final JLabel label = (JLabel)c;
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                // Sort keys hold model columns, so the view column is converted before lookup.
                final int modelColumn = table.convertColumnIndexToModel(column);
                final SortKey key = findSortKey(modelColumn);
                // Priority is the key's position in the list, 0 for the primary key, so later keys
                // get smaller arrows.
                label.setIcon(key == NONE ? null
                    : new SortArrowIcon(key.direction == -1,
                                        label.getFont().getSize(),
                                        sortKeys.indexOf(key)));
            }
            return c;
        }
    }

    // The icon ascending or descending swing arrows
    final static class SortArrowIcon implements Icon
    {
        private final boolean ascending;
        private final int size;
        private final int priority;

        public SortArrowIcon(final boolean ascending1, final int size1, final int priority1) {
            this.ascending = ascending1;
            this.size = size1;
            this.priority = priority1;
        }

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            // Colours are derived from the component background, or grey when there is no
            // component.
            final Color color = c == null ? Color.GRAY : c.getBackground();
            // In a compound sort, make each succesive triangle 20%
            // smaller than the previous one.
            final int dx = (int)(size / 2 * Math.pow(0.8, priority));

            final int fx = ascending ? dx : -dx;
            // Align icon (roughly) with font baseline.
            final int y1 = y + 5 * size / 6 + (ascending ? -fx : 0);
            // Each diagonal is drawn twice, one pixel apart, to make it two pixels thick.
            final int shift = ascending ? 1 : -1;

            g.translate(x, y1);
            // Left diagonal.
            g.setColor(color.darker());
            g.drawLine(dx / 2, fx, 0, 0);
            g.drawLine(dx / 2, fx + shift, 0, shift);
            // Right diagonal.
            g.setColor(color.brighter());
            g.drawLine(dx / 2, fx, dx, 0);
            g.drawLine(dx / 2, fx + shift, dx, shift);
            // Horizontal line.
            if (ascending) {
                g.setColor(color.darker().darker());
            } else {
                g.setColor(color.brighter().brighter());
            }
            g.drawLine(dx, 0, 0, 0);
            // Colour and translation are restored so the Graphics is left as it was received.
            g.setColor(color);
            g.translate(-x, -y1);
        }

        @Override
        public int getIconWidth() {
            // Square icon of the font size; the triangle spans at most size/2 of it.
            return size;
        }

        @Override
        public int getIconHeight() {
            return size;
        }
    }

    final class HeaderMouseListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(final MouseEvent e) {
            final JTableHeader header = (JTableHeader)e.getSource();
            final TableColumnModel tcm = header.getColumnModel();
            final int vc = tcm.getColumnIndexAtX(e.getX());
            final int column = vc == -1 ? -1 : tcm.getColumn(vc).getModelIndex();
            if (column != -1) {
                // Read before the keys are cleared, so a plain click still cycles from the
                // column's previous direction.
                final int state = getSortOrder(column);
                // Without Ctrl all other keys are dropped; Ctrl-click adds this column to a
                // compound sort.
                if (!(e.isControlDown())) {
                    sortKeys.clear();
                    resetAndRefresh();
                }
                final int i = e.isShiftDown() ? -1 : 1;
                // Cycle the key's direction and state.
                final int direction = ((state + i + 4) % 3) - 1;
                sortByColumn(column, direction);
            }
        }
    }

    final class ModelChangeListener implements TableModelListener
    {
        @Override
        public void tableChanged(final TableModelEvent e) {
            // If we're not sorting by anything, pass the event along.
            if (!hasSortKeys()) {
                // View order equals model order here, but the row count may have changed, so
                // cached rows are dropped.
                clearCache();
                fireTableChanged(e);
                return;
            }
            // If the structure changed, reset everything and send a structureChanged.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                // A header-row event means the structure changed; keys could name columns that no
                // longer exist.
                sortKeys.clear();
                resetAndRefresh();
                // Shouldn't matter what we send here.
                fireTableChanged(e);
                return;
            }
            // If a cell got updated that we're not sorting by, we can send the same change
            // up, but with a different row.
            final int column = e.getColumn();
            if (e.getFirstRow() == e.getLastRow()
                && column != TableModelEvent.ALL_COLUMNS
                && getSortOrder(column) == 0
                && viewIndexes != null) {
                // Set up the array of view indices if it wasn't already initialized.
                if (viewIndexes == null) {
                    final int length = getSortedRows().length;
                    viewIndexes = new int[length];
                    for (int viewI = 0; viewI < length; viewI++) {
                        viewIndexes[toModelRow(viewI)] = viewI;
                    }
                }
                final int viewIndex = viewIndexes[e.getFirstRow()];
                fireTableChanged(new TableModelEvent(SortingTableModel.this, viewIndex, viewIndex, column, e.getType()));
                return;
            }
            // Anything else, just do a full data refresh.
            clearCache();
            // Any other change may reorder rows, so every view row is refreshed.
            fireTableDataChanged();
        }
    }

    private final MouseListener headerListener;

    private final TableModelListener modelListener;

    // The keys we should be sorting by.
    private final List<SortKey> sortKeys = new ArrayList<SortKey>();

    private JTableHeader header;

    /**
     * Creates an instance with no sorting criteria and no underlying model.
     */
    public SortingTableModel() {
        // Single instances are kept so the exact same listener can later be removed from the
        // header or the model.
        headerListener = new HeaderMouseListener();
        modelListener = new ModelChangeListener();
    }

    /**
     * Creates an instance with no sorting criteria and a specified underlying model.
     * 
     * @param model
     *            the wrapped table model.
     */
    public SortingTableModel(final TableModel model) {
        this();
        setModel(model);
    }

    /**
     * Clears the cache.
     */
    private void clearCache() {
        sortedRows = null;
        viewIndexes = null;
    }

    /**
     * Sets a JTable header to use for default sorting behaviour.
     * 
     * @param header1
     *            the table header with which to register.
     */
    public void setTableHeader(JTableHeader header1) {
        if (header != null) {
            header.removeMouseListener(headerListener);
            TableCellRenderer renderer = header.getDefaultRenderer();
            // Only a renderer installed by this class is unwrapped; any other renderer is left in
            // place.
            if (renderer instanceof SortHeaderRenderer) {
                header.setDefaultRenderer(((SortHeaderRenderer)renderer).delegate);
            }
        }
        header = header1;
        if (header != null) {
            header.addMouseListener(headerListener);
            // Wraps whatever renderer the header already has.
            header.setDefaultRenderer(new SortHeaderRenderer(header.getDefaultRenderer()));
        }
    }

    /**
     * Returns true if the model has at least one sort key defined.
     */
    public boolean hasSortKeys() {
        return !(sortKeys.isEmpty());
    }

    /**
     * Retrieves the sort key for the column, or NONE if the column has no sort key.
     */
    private SortKey findSortKey(final int column) {
        final Iterator<SortKey> it = sortKeys.iterator();
        while (it.hasNext()) {
            final SortKey key = it.next();
            // At most one key exists per column, because sortByColumn removes the old key before
            // adding.
            if (key.column == column) {
                return key;
            }
        }
        return NONE;
    }

    /**
     * Gets the sort direction for the specified column: 1 for ascending, -1 for descending, 0 for neither or unsorted.
     */
    public int getSortOrder(final int column) {
        return findSortKey(column).direction;
    }

    /**
     * Clear the viewIndices cache and fire a full table refresh event.
     */
    private void resetAndRefresh() {
        clearCache();
        fireTableDataChanged();
        if (header != null) {
            // Repainted so the header arrows match the new keys.
            header.repaint();
        }
    }

    /**
     * Defines a new sort key, or, changes an existing key's direction. This will cause the table to refresh its entire contents from scratch, using the new sort key.
     * 
     * @param column
     *            the column index.
     * @param direction
     *            the sort direction.
     */
    public void sortByColumn(final int column, final int direction) {
        SortKey key = findSortKey(column);
        if (key != NONE) {
            // If the key exists, remove it.
            sortKeys.remove(key);
        }
        if (direction != 0) {
            // If it's not a direction removal, add it.
            sortKeys.add(new SortKey(column, direction));
        }
        resetAndRefresh();
    }

    /* Utility functions for view/index mapping and rows/table_model mapping */

    private SortedRow[] getSortedRows() {
        // Built lazily after every cache clear. Arrays.sort on objects is stable, so rows tied on
        // all keys keep model order.
        if (sortedRows == null) {
            final int length = model.getRowCount();
            sortedRows = new SortedRow[length];
            for (int i = 0; i < length; i++) {
                sortedRows[i] = new SortedRow(i);
            }
            if (hasSortKeys()) {
                Arrays.sort(sortedRows);
            }
        }
        return sortedRows;
    }

    /**
     * Converts a view row index to a model row index.
     * 
     * @param i
     *            the row in the view.
     * @return the row in the underlying model.
     */
    final public int toModelRow(final int i) {
        // i must be below the model's row count.
        return getSortedRows()[i].row1;
    }

    /**
     * Sets the underlying model.
     * 
     * @param model1
     *            the new model; may be null.
     */
    private void setModel(final TableModel model1) {
        if (this.model != null) {
            // The listener moves from the old model to the new one; the cache and table structure
            // are reset either way.
            this.model.removeTableModelListener(modelListener);
        }
        this.model = model1;
        if (this.model != null) {
            this.model.addTableModelListener(modelListener);
        }
        clearCache();
        fireTableStructureChanged();
    }

    /* TableModel delegate methods */

    @Override
    public int getRowCount() {
        // A null model shows as an empty table.
        return model == null ? 0 : model.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Only rows are reordered, so the view row is mapped and the column index passes through
        // unchanged.
        return model.isCellEditable(toModelRow(row), column);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return model.getValueAt(toModelRow(row), column);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        model.setValueAt(value, toModelRow(row), column);
    }
}
