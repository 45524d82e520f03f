/*
 * Holds table cells in a jagged two-dimensional array that grows on demand. put calls
 * ensureCapacity, which uses the subclass factories createGrid and createRow to allocate larger
 * arrays, then stores the cell and widens the display bounds. Reads go through get, which answers
 * null outside the stored arrays. isFilled, getCellCount, getAllCells and find scan only the
 * rectangle given by rowCount and columnCount, and getElement turns a stored cell into a Swing
 * Element.
 */
package app.editor;

import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.Element;
import javax.swing.text.View;

public abstract class GenericTableModel<T> implements LorvoriaTableModel<T>
{
    protected T[][] cells;

    /**
     * One past the highest row and column ever passed to put. Both start at zero because the
     * constructor leaves them unset, so scans skip initial-grid cells until put reaches their
     * bounds.
     */
    protected int rowCount;
    protected int columnCount;

    public GenericTableModel(T[][] initialState)
    {
        cells = initialState;
    }

    @Override
    public Element getElement(final int row, final int column)
    {
        T cell = null;
        // A View yields its own element and any other cell is cast. A null cell comes back as
        // null, and a cell that is neither a View nor an Element throws ClassCastException.
        if ((cell = get(row, column)) instanceof View)
        {
            return ((View) cell).getElement();
        }
        return (Element) cell;
    }

    @Override
    public T get(final int row, final int column)
    {
        if ((row < 0) || (column < 0) || (row >= cells.length) || (cells[row] == null) || (column >= cells[row].length))
        {
            return null;
        }
        return cells[row][column];
    }

    final void put(final T cell, final int row, final int column)
    {
        ensureCapacity(row, column);
        this.cells[row][column] = cell;
        this.rowCount = Math.max(row + 1, rowCount);
        this.columnCount = Math.max(column + 1, columnCount);
    }

    final void ensureCapacity(final int row, final int column)
    {
        if (row >= cells.length)
        {
            // Grows to at least double the old length: with 4 rows and row 5 requested, the size
            // is max(6, 8) = 8. An empty grid doubles to 0, so row + 1 decides.
            final T[][] newCells = createGrid(Math.max(row + 1, cells.length << 1));
            System.arraycopy(cells, 0, newCells, 0, cells.length);
            this.cells = newCells;
        }
        if (cells[row] == null)
        {
            // A missing row is made just wide enough for the column, while an existing short row
            // doubles as the grid does.
            cells[row] = createRow(column + 1);
        }
        else if (column >= cells[row].length)
        {
            final T[] newRow = createRow(Math.max(column + 1, cells[row].length << 1));
            System.arraycopy(cells[row], 0, newRow, 0, cells[row].length);
            cells[row] = newRow;
        }
    }

    abstract public T[][] createGrid(final int newLength);

    abstract public T[] createRow(final int i);

    @Override
    public boolean isFilled(final int row, final int column)
    {
        return (get(row, column) != null);
    }

    @Override
    public int getCellCount()
    {
        int total = 0;
        for (int j = 0; j < rowCount; j++)
        {
            for (int i = 0; i < columnCount; i++)
            {
                if (isFilled(j, i))
                {
                    total++;
                }
            }
        }

        return total;
    }

    @Override
    public Collection<T> getAllCells()
    {
        final Collection<T> all = new ArrayList<T>(rowCount + columnCount);

        for (int j = 0; j < rowCount; j++)
        {
            for (int i = 0; i < columnCount; i++)
            {
                if (isFilled(j, i))
                {
                    all.add(get(j, i));
                }
            }
        }

        return all;
    }

    @Override
    public int getDisplayRows()
    {
        return rowCount;
    }

    @Override
    public int getDisplayColumns()
    {
        return columnCount;
    }

    @Override
    public Rectangle find(final Element e)
    {
        for (int j = 0; j < getDisplayRows(); j++)
        {
            for (int i = 0; i < getDisplayColumns(); i++)
            {
                if (getElement(j, i) == e)
                {
                    // x is the column, y the row, and width and height are the element's colspan
                    // and rowspan. The scan goes row by row, left to right, comparing by identity,
                    // so an element stored in several slots reports its first slot.
                    return new Rectangle(i, j, SpanAttributes.getColumnSpan(e), SpanAttributes.getRowSpan(e));
                }
            }
        }

        throw new IllegalArgumentException("Could not find cell.");
    }
}
