package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Gives a table and its cells the percentage widths they are shown at now: the table a share of
 * its container, each cell a share of the table.
 */
final class PercentageCellConverter {
  private final Element table;
  private final DocumentModifier modifier;
  private final ViewManager viewManager;

  PercentageCellConverter(final Element table, final DocumentModifier modifier, final ViewManager viewManager) {
    this.table = table;
    this.modifier = modifier;
    this.viewManager = viewManager;
  }

  /** Measures everything first, then writes the widths as one change. */
  void convert() {
    final ViewInfo tableInfo = viewManager.getViewInfo(table);
    // A table not laid out, or with no inside width, is left as it is; this also keeps percent
    // from dividing by zero.
    if (tableInfo == null || tableInfo.getInsideAllocation().width <= 0) {
      return;
    }
    final Map<Element, String> widths = new LinkedHashMap<Element, String>();
    final Element container = table.getParentElement();
    final ViewInfo containerInfo = container == null ? null : viewManager.getViewInfo(container);
    // The table's own share is written only when its container is measured.
    if (containerInfo != null && containerInfo.getInsideAllocation().width > 0) {
      widths.put(table, percent(tableInfo.getAllocation().width, containerInfo.getInsideAllocation().width));
    }
    // The set keeps each cell once, in grid order, even where the grid lists it more than once.
    for (final Element cell : new LinkedHashSet<Element>(new TableGrid(table).getAllCells())) {
      final ViewInfo cellInfo = viewManager.getViewInfo(cell);
      if (cellInfo != null) {
        // Cells are measured against the table's inside width; the table itself is measured
        // against its container's.
        widths.put(cell, percent(cellInfo.getAllocation().width, tableInfo.getInsideAllocation().width));
      }
    }
    writeWidths(modifier, widths);
  }

  /** Writes CSS widths in place of the elements' width attributes, as one change. */
  static void writeWidths(final DocumentModifier modifier, final Map<Element, String> widths) {
    // One transaction, so all widths become a single change; finally closes it even when a write
    // throws.
    modifier.startElementPropertiesTransaction();
    try {
      for (final Map.Entry<Element, String> width : widths.entrySet()) {
        final MutableAttributeSet set = new MapAttributeSet();
        set.addAttribute(CSS.Attribute.WIDTH, width.getValue());
        // Both width keys are cleared, so only the new CSS width is left.
        modifier.setElementAttributes(width.getKey(), set, Arrays.asList(CSS.Attribute.WIDTH, HTML.Attribute.WIDTH));
      }
    } finally {
      modifier.endElementPropertiesTransaction();
    }
  }

  private static String percent(final int part, final int whole) {
    // Rounded and kept within 1 to 100: 150 of 600 gives 25%, 1 of 1000 gives 1% rather than 0%.
    return Math.max(1, Math.min(100, Math.round(part * 100f / whole))) + "%";
  }
}
