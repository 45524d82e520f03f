package com.lorvoria.editlive.model.table;

import javax.swing.text.Element;
import javax.swing.text.View;

/** The tables of the document as the plug-ins see them. */
public interface TableManager {
  boolean isATable(Element element);

  boolean isATableRow(Element element);

  boolean isATableCell(Element element);

  /** The table around the element, or null. */
  Element getTableAncestor(Element element);

  Element getTableCellAncestor(Element element);

  void convertCellsToPercentage(Element tableElement);

  void convertCellsToPixel(Element tableElement);

  /**
   * Two ways to the same model: from a view or from an element.
   */
  LorvoriaTableModel getTableModel(View view);

  LorvoriaTableModel getTableModel(Element element);
}
