package com.lorvoria.editlive.model.table;

import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.text.Element;

/** A table as a grid: each slot holds the cell that covers it, spanned cells in several slots. */
public interface LorvoriaTableModel<T> {
  /** The cell element covering the slot. */
  Element getElement(int row, int column);

  /**
   * A spanned cell is returned for every slot it covers.
   */
  T get(int row, int column);

  boolean isFilled(int row, int column);

  int getCellCount();

  Collection<T> getAllCells();

  int getDisplayRows();

  int getDisplayColumns();

  /** The slots the element covers (x = column, y = row). */
  Rectangle find(Element e);
}
