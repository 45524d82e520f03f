package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Shape;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.View;

/** Gives a table and its cells the pixel widths they are shown at now. */
final class PixelCellConverter {
  private final ViewGrid grid;
  private final View tableView;
  private final DocumentModifier modifier;
  private final ViewManager viewManager;
  /**
   * Insertion order keeps the table ahead of its cells when writing.
   */
  private final Map<Element, String> widths = new LinkedHashMap<Element, String>();

  PixelCellConverter(final ViewGrid grid, final View tableView, final DocumentModifier modifier,
      final ViewManager viewManager) {
    this.grid = grid;
    this.tableView = tableView;
    this.modifier = modifier;
    this.viewManager = viewManager;
  }

  /** Measures the table and each of its cells. */
  void convert() {
    // The table is measured before the cells.
    measure(tableView);
    for (final Object cell : grid.getAllCells()) {
      measure((View) cell);
    }
  }

  /** Writes the measured widths as one change. */
  void applyWidths() {
    // Writes whatever convert gathered; convert must run first, or nothing is written.
    PercentageCellConverter.writeWidths(modifier, widths);
  }

  private void measure(final View view) {
    final Shape shape = viewManager.getViewAllocationFor(view);
    // The first width recorded for an element is kept, so spanning cells seen again and repeat
    // calls of convert measure nothing new. Views with no allocation or zero width are skipped.
    if (shape != null && !widths.containsKey(view.getElement()) && shape.getBounds().width > 0) {
      widths.put(view.getElement(), shape.getBounds().width + "px");
    }
  }
}
