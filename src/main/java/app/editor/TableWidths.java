package app.editor;

import java.util.ArrayList;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditDocument;

/**
 * Utilities for converting explicit cell widths into percentage widths inside tables whose own
 * width is given as a percentage.
 */
public final class TableWidths {

  /**
   * Walks the given element tree and, for every percent-width table, converts the explicit cell
   * widths of each row that {@link #hasUnsizedCell} into percentage widths.
   *
   * @param rootElement the root of the subtree to walk; tables are searched recursively.
   * @param editor     the document to apply width attributes to
   */
  public static void distributePercentWidths(final Element rootElement, final EditDocument editor) {
    // ElementIterator walks the whole subtree depth first, so tables nested inside cells are found
    // and handled on their own.
    final ElementIterator it = new ElementIterator(rootElement);
    for (Element element = it.next(); element != null; element = it.next()) {
      if (ElementUtils.getTag(element) == HTML.Tag.TABLE) {
        final CssWidth rootWidth = CssWidth.of(getCssWidthAttr(element));
        // A table counts as percent width when its CSS width is a percentage or its HTML width
        // attribute is a string ending in "%". Tables with any other width are left untouched.
        final boolean tableIsPercentWidth = (rootWidth != null && rootWidth.isPercent())
            || (getHtmlWidthAttr(element) instanceof String && ((String) getHtmlWidthAttr(element)).endsWith("%"));
        if (tableIsPercentWidth) {
          distributeRows(element, editor);
        }
      }
    }
  }

  private static void distributeRows(final Element table, final EditDocument editor) {
    final int rowCount = table.getElementCount();
    for (int i = 0; i < rowCount; i++) {
      final Element row = table.getElement(i);
      // Only direct TR children of the table are visited. Rows in which every cell already has a
      // CSS percentage width are skipped.
      if (ElementUtils.getTag(row) == HTML.Tag.TR && hasUnsizedCell(row)) {
        final int cellCount = row.getElementCount();
        final double remaining = remainingWidthFraction(row);
        // Dividing by the remaining fraction scales the pixel total up to the full row. Example:
        // cells of 100px and 200px plus one cell at 25% give remaining 0.75 and a total of 300 /
        // 0.75 = 400.
        final double totalWidth = sumCellWidths(cellCount, row) / remaining;
        // Both the CSS and the HTML width are removed, so the new CSS percentage is the only width
        // left on each rewritten cell.
        final ArrayList<Object> attrsToRemove = new ArrayList<>();
        attrsToRemove.add(CSS.Attribute.WIDTH);
        attrsToRemove.add(HTML.Attribute.WIDTH);
        setCellPercentWidths(row, editor, cellCount, totalWidth, attrsToRemove);
      }
    }
  }

  /** Returns true if any cell in the row has no CSS percentage width. */
  private static boolean hasUnsizedCell(final Element row) {
    final int cellCount = row.getElementCount();
    for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
      final Element cell = row.getElement(cellIndex);
      final CssWidth cssWidth = CssWidth.of(getCssWidthAttr(cell));
      // Only the CSS width is checked, so a cell sized only by an HTML percentage still counts as
      // unsized.
      final boolean unsized = (cssWidth == null || !cssWidth.isPercent());
      if (unsized) {
        return true;
      }
    }
    return false;
  }

  /** Replaces the explicit widths of the row's cells with percentages of the given total width. */
  private static void setCellPercentWidths(
      final Element row,
      final EditDocument editor,
      final int cellCount,
      final double totalWidth,
      final ArrayList<Object> attrsToRemove) {
    for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
      final Element cell = row.getElement(cellIndex);
      final float cellWidth = getCellWidth(cell);
      // Cells with no explicit width or with a percentage width read as 0 and keep their existing
      // attributes.
      if (cellWidth > 0) {
        // The result is rounded to a whole percent, so the rewritten cells need not sum exactly.
        // With a total of 400, a 100px cell becomes 25% and a 200px cell becomes 50%.
        final int percentWidth = (int) Math.round((cellWidth * 100) / totalWidth);
        final MutableAttributeSet attrs = AttributeSets.createEmpty();
        attrs.addAttribute(CSS.Attribute.WIDTH, percentWidth + "%");
        editor.setElementAttributes(cell, attrs, attrsToRemove);
      }
    }
  }

  /** Sums the explicit widths of all cells in the row. */
  private static double sumCellWidths(final int cellCount, final Element row) {
    double totalWidth = 0.0;
    for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
      final Element cell = row.getElement(cellIndex);
      totalWidth += getCellWidth(cell);
    }
    return totalWidth;
  }

  /** Returns the explicit, non-percentage width of the cell, or 0 if none is set. */
  private static float getCellWidth(final Element cell) {
    final CssWidth cssWidth = CssWidth.of(getCssWidthAttr(cell));
    // A CSS width takes precedence. The HTML width attribute is only read when no CSS width is
    // set, and a non-string or "%" value counts as 0.
    if (cssWidth == null) {
      final Object htmlAttr = getHtmlWidthAttr(cell);
      return (null == htmlAttr || !(htmlAttr instanceof String) || ((String) htmlAttr).endsWith("%")) ? 0.0f
          : VersionParser.parseFloat((String) htmlAttr);
    } else {
      return cssWidth.isPercent() ? 0.0f : cssWidth.getPixels();
    }
  }

  /**
   * Computes the fraction of the row width that is not taken up by cells with percentage widths.
   */
  private static float remainingWidthFraction(final Element row) {
    final int cellCount = row.getElementCount();
    float remaining = 1.0f;
    for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
      final Element cell = row.getElement(cellIndex);
      final CssWidth cssWidth = CssWidth.of(getCssWidthAttr(cell));
      if (cssWidth == null) {
        final Object htmlAttr = getHtmlWidthAttr(cell);
        if (null != htmlAttr && htmlAttr instanceof String && ((String) htmlAttr).endsWith("%")) {
          final String percent = (String) htmlAttr;
          // Strips the "%" and turns the rest into a fraction, so "25%" takes 0.25 off. A
          // non-numeric prefix makes Float.parseFloat throw NumberFormatException.
          remaining -= Float.parseFloat(percent.substring(0, percent.length() - 1)) / 100.0f;
        }
      } else if (cssWidth.isPercent()) {
        remaining -= cssWidth.getFraction(1.0f);
      }
    }
    return remaining;
  }

  /** Returns the HTML width attribute of the element, or null. */
  private static Object getHtmlWidthAttr(final Element element) {
    return element.getAttributes().getAttribute(HTML.Attribute.WIDTH);
  }

  /**
   * Retrieves the CSS width attribute of the specified HTML element.
   *
   * @param element The HTML element for which to retrieve the CSS width attribute.
   * @return The CSS width attribute value as an Object, or null if not found.
   */
  private static Object getCssWidthAttr(final Element element) {
    return element.getAttributes().getAttribute(CSS.Attribute.WIDTH);
  }
}
