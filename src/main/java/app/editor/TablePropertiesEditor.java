/*
 * Opens property dialogs for table cells, rows, columns and whole tables in an HTML editor pane,
 * then writes the confirmed values back. Each dialog is seeded with a map built from the selected
 * elements. The first element's attributes fill the map, and each later element is compared
 * against those stored values, so any mismatch adds a "different..." flag key. Attribute reads
 * prefer the CSS form and fall back to the HTML form. Confirm listeners apply the dialog's map
 * through the DocumentModifier between startElementPropertiesTransaction and
 * endElementPropertiesTransaction. Whole-table edits are the exception: they run with change
 * tracking turned off and go through HtmlAttributes.restoreState.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorPane;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class TablePropertiesEditor {

  /**
   * Flag keys used in the attribute maps; the cell dialog's confirm step drops them before it
   * builds the attribute set it applies.
   */
  public static final List<Object> differenceKeys =
          Arrays.asList(new Object[]{"differentHeaders", "differentAxes", "differentScopes", "differentIds",
                  "differentWhite-space", "differentRowspan", "differentColspan", "differentHeights",
                  "differentWidths", "differentSizes", "differentAligns", "differentVAligns", "differentBGColors",
                  "differentBackground", "differentNameAttribute", "differentAbbrs", "differentClass"});

  private static final Log log = LogFactory.getLog(TablePropertiesEditor.class);

  private TablePropertiesEditor() {
    // utility class
  }

  /**
   * Opens the cell dialog seeded from the caret's table selection and, on confirm, sets the
   * non-null, non-flag values on each of those cells.
   */
  public static void showCellPropertiesDialog(final Component component,
                                              final app.editor.EditorPane pane,
                                              final EditorContext c,
                                              final DocumentModifier modifier) {
    final EditDocument d = (EditDocument) pane.getDocument();
    final CaretExtended caret = (CaretExtended) pane.getCaret();

    // The cells come straight from the caret's table selection, with no fallback to the cell at
    // the caret as the other editors have.
    Collection<Element> cells = caret.getSelectedCells();
    final Map<Object, Object> attributeSetMap = collectCellAttributes(cells);

    final CellDialog dialog = new CellDialog(JOptionPane.getFrameForComponent(component), attributeSetMap, c, d);
    dialog.addConfirmListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {

        Map<Object, Object> attrs = dialog.buildAttributes();

        MutableAttributeSet attrSet = new HtmlAttributeSet();

        for (Map.Entry<Object, Object> entry : attrs.entrySet()) {

          Object key = entry.getKey();
          Object value = entry.getValue();
          // skip null values and the difference flags
          if (value != null && !differenceKeys.contains(key)) {
            attrSet.addAttribute(entry.getKey(), value);
          }
        }

        // The explicit set is the dialog's full key set, so keys with null values and flag keys
        // are listed here even though they were left out of attrSet.
        Set<Object> explicitAttributes = attrs.keySet();

        try {
          modifier.startElementPropertiesTransaction();

          for (Element elem : cells) {
            modifier.setElementAttributes(elem, attrSet, explicitAttributes);
          }
        } finally {
          // Closed in finally so the transaction ends even when setting attributes throws.
          modifier.endElementPropertiesTransaction();
        }
      }
    });
    dialog.setVisible(true);
  }

  public static void showCellEditor(JTextPane pane, EditDocument d, EditorContext c, final DocumentModifier modifier) {

    final CaretExtended caret = (CaretExtended) pane.getCaret();

    // Get the selected cells

    Collection<Element> cells;

    // Cells come from a table selection first, then from whole selected cell elements, then from
    // the single cell holding the caret.
    if (caret.isTableSelection()) {
      cells = caret.getSelectedCells();
    } else if (caret.getSelectedCellElements() != null) {
      cells = caret.getSelectedCellElements();
    } else {
      cells = new ArrayList<Element>();
      Element cellAtCaret = ElementUtils.getCell(d.getParagraphElement(pane.getCaretPosition()));

      if (cellAtCaret != null) {
        cells.add(cellAtCaret);
      }
    }

    if (cells.isEmpty()) {
      // Unlike showColumnEditor, which only logs, an empty selection here throws.
      throw new IllegalStateException("No cell selected.");
    }

    // Work out which rows are selected

    Collection<Element> rows = new HashSet<Element>();
    Collection<Element> cellsSelected = new ArrayList<Element>();

    for (Element cell : cells) {

      // A lone selected TABLE element stands for the whole table, so its TR descendants replace
      // the collected rows.
      if (cells.size() == 1 && ElementUtils.getTag(cell) == HTML.Tag.TABLE) {

        rows = ElementUtils.getDescendants(cell, HTML.Tag.TR);
      } else {

        // Get the containing row

        Element parent;
        // Walks up from the cell to its TR element; a cell with no TR ancestor adds no row, and
        // because rows is a set, several cells in one row add that row once.
        for (parent = cell;
             parent != null && parent.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR;
             parent = parent.getParentElement())
          ;

        if (parent != null) {
          rows.add(parent);
        }
      }
    }

    // Collect the row attributes and make a properties dialog

    Map<Object, Object> attributeSetMap = collectRowDifferences(rows, cellsSelected);

    // The caret selection becomes the children of the collected rows, as filled in by
    // collectRowDifferences.
    caret.setCellSelection(cellsSelected);

    final TablePropertiesDialog dialog = new TablePropertiesDialog(pane,
            attributeSetMap,
            true,
            c,
            d);

    // rows is reassigned above, so a final copy is needed for the listener to capture it.
    final Collection<Element> finalRows = rows;
    final TablePropertiesDialog finalDialogTemp = dialog;
    dialog.addConfirmListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        applyCellProperties(modifier, finalRows, finalDialogTemp.buildAttributes());
      }
    });

    DialogUtils.prepareDialog(dialog);

    dialog.setVisible(true);
  }

  /**
   * Despite its name, cells holds rows here. Height is taken out of the row attributes and applied
   * only to each row's cells, and the other attributes go to the rows. Both steps share one
   * transaction. With no height in the map the cells are left as they are; a null height removes
   * theirs.
   */
  static void applyCellProperties(final DocumentModifier modifier, final Collection<Element> cells, Map<Object, Object> attributeMap) {
    // Copied so that the height is removed only from the row map and the original can still be
    // checked for it below.
    Map<Object, Object> rowAttributeMap = new HashMap<Object, Object>(attributeMap);

    // Remove the 'height' attribute because this needs to be applied to the cell, not the row
    rowAttributeMap.remove(CSS.Attribute.HEIGHT);

    try {
      modifier.startElementPropertiesTransaction();
      applyToElements(cells, rowAttributeMap, modifier);
      MutableAttributeSet appliedHeightOnly = new HtmlAttributeSet();
      // Example: {HEIGHT: "40px", ALIGN: "left"} sends ALIGN to the rows and HEIGHT 40px to their
      // cells; {HEIGHT: null} sends an empty set to the cells.
      if (attributeMap.containsKey(CSS.Attribute.HEIGHT)) {
        if (attributeMap.get(CSS.Attribute.HEIGHT) != null) {
          appliedHeightOnly.addAttribute(CSS.Attribute.HEIGHT, attributeMap.get(CSS.Attribute.HEIGHT));
        }
        applyToChildCells(modifier, cells, appliedHeightOnly);
      }
    } finally {
      modifier.endElementPropertiesTransaction();
    }
  }

  /**
   * @param modifier - the modifier object
   * @param cells    - the rows whose contained cells get the attributes
   */

  private static void applyToChildCells(DocumentModifier modifier, Collection<Element> cells, MutableAttributeSet attributeSet) {

    // Only direct children of each row that are cells are changed, and only their height.
    for (Element row : cells) {

      for (int i = 0; i < row.getElementCount(); ++i) {
        Element childCell = row.getElement(i);

        if (ElementUtils.isCell(childCell)) {
          // Both the CSS and the HTML height are named as explicit, while the set holds at most
          // the CSS one.
          modifier.setElementAttributes(childCell, attributeSet, Arrays.asList(CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT));
        }
      }
    }
  }

  /**
   * Tables get a fixed list that includes summary, border, cell padding and spacing, alignment
   * and class. Cells and rows always get alignment. Width is
   * added only for cells and height for both, unless differentSizes (or differentWidths,
   * differentHeights) is present. Background colour
   * and image are dropped when their flags are present. Only the presence of a flag key counts,
   * not its value. Every other tag gets an empty list.
   */
  public static Collection<Object> getApplicableAttributes(Element elem, Map<Object, Object> diffMap) {
    final HTML.Tag tag = ElementUtils.getTag(elem);

    if (tag == HTML.Tag.TABLE) {
      List<Object> attributes = new ArrayList<Object>();

      attributes.add(HTML.Attribute.BGCOLOR);
      attributes.add(HTML.Attribute.BACKGROUND);
      attributes.add(CSS.Attribute.WIDTH);
      attributes.add(HTML.Attribute.WIDTH);
      attributes.add(CSS.Attribute.HEIGHT);
      attributes.add(HTML.Attribute.HEIGHT);
      attributes.add(CssAttributes.borderCollapse);
      attributes.add(CSS.Attribute.BACKGROUND_COLOR);
      attributes.add(CSS.Attribute.BACKGROUND_IMAGE);
      attributes.add("summary");
      attributes.add(HTML.Attribute.BORDER);
      attributes.add(HTML.Attribute.CELLPADDING);
      attributes.add(HTML.Attribute.CELLSPACING);
      attributes.add(HTML.Attribute.ALIGN);
      attributes.add(CSS.Attribute.TEXT_ALIGN);
      attributes.add(HTML.Attribute.CLASS);

      return attributes;
    } else if (ElementUtils.isCellTag(tag) || tag == HTML.Tag.TR) {

      List<Object> attributes = new ArrayList<Object>();

      attributes.add(HTML.Attribute.ALIGN);
      attributes.add(HTML.Attribute.VALIGN);

      // Example: for a TD with only "differentWidths" in diffMap the list is align, valign, CSS
      // height, HTML height, background colour and background image.
      if (!diffMap.containsKey("differentSizes")) {
        if (ElementUtils.isCellTag(tag) && !diffMap.containsKey("differentWidths")) {
          attributes.add(CSS.Attribute.WIDTH);
          attributes.add(HTML.Attribute.WIDTH);
        }

        if (!diffMap.containsKey("differentHeights")) {
          attributes.add(CSS.Attribute.HEIGHT);
          attributes.add(HTML.Attribute.HEIGHT);
        }
      }

      if (!diffMap.containsKey("differentBGColors")) {
        attributes.add(CSS.Attribute.BACKGROUND_COLOR);
      }

      if (!diffMap.containsKey("differentBackground")) {
        attributes.add(CSS.Attribute.BACKGROUND_IMAGE);
      }

      return attributes;
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Look at all the selected table rows and collect their attributes.
   *
   * @param rows           - the rows selected in the table
   * @param cellsSelected2 - a collection to be filled with the cells of the selected rows
   * @return - the collected attributes of the rows
   */

  private static Map<Object, Object> collectRowDifferences(Collection<Element> rows, Collection<Element> cellsSelected2) {
    Map<Object, Object> m = new HashMap<Object, Object>();

    // first picks the row that seeds the defaults; isFirstCell and firstcvalue carry across all
    // rows, so cell heights are compared table-wide, not per row.
    boolean first = true;
    boolean isFirstCell = true;
    String firstcvalue = null;
    boolean differentCellSizes = false;

    for (Element essetElem : rows) {

      AttributeSet attrs = essetElem.getAttributes();

      if (first) {
        collectDefaultAttributes(m, attrs);
        first = false;
      } else {

        // Row validity attributes

        recordDifference(m, attrs, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor", "differentBGColors");

        // Only background colour and class are compared for later rows; other row attributes keep
        // the first row's values.
        recordDifference(m, attrs, null, HTML.Attribute.CLASS, HTML.Attribute.CLASS, "differentClass");
      }

      // Cell validity attributes

      for (int e = 0; e < essetElem.getElementCount(); ++e) {
        Element cell = essetElem.getElement(e);
        cellsSelected2.add(cell);

        AttributeSet cellAttrs = cell.getAttributes();

        // Non-cell children are still collected and clear isFirstCell, but they skip the height
        // check.
        if (ElementUtils.isCell(cell)) {

          // Look for a height

          Object oheight;
          if ((oheight = getAttributeValue(cellAttrs, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT)) != null) {
            // Check cell height against others in table
            if (firstcvalue == null) {
              firstcvalue = oheight.toString();

              if (!isFirstCell) {
                // Last cell didn't have height but this one does - sizes differ!
                differentCellSizes = true;
                break;
              }
            }
            // The comparison ignores case, so "20PX" and "20px" count as the same height.
            if (!oheight.toString().equalsIgnoreCase(firstcvalue)) {
              differentCellSizes = true;
              break;
            }
          } else if (firstcvalue != null) {
            // An earlier cell had a height but this one doesn't - sizes differ!
            differentCellSizes = true;
            break;
          }
        }

        isFirstCell = false;
      }

      // Rewritten after every row, so the map ends with the first height found and whether any
      // mismatch occurred in any row; this height replaces any row height seeded above, and the
      // flag is stored as the string "true" or "false".
      m.put("height", firstcvalue);
      m.put("differentSizes", String.valueOf(differentCellSizes));
    }

    return m;
  }

  private static void addChildElements(Collection<Element> cellsSelected2, Element essetElem) {
    for (int e = 0; e < essetElem.getElementCount(); ++e) {
      Element cell = essetElem.getElement(e);
      cellsSelected2.add(cell);
    }
  }

  public static void showColumnEditor(JTextPane pane, EditDocument d, EditorContext c, final DocumentModifier modifier) {

    final CaretExtended caret = (CaretExtended) pane.getCaret();
    Collection<Element> cells;

    if (caret.isTableSelection()) {
      cells = caret.getSelectedCells();
    } else if (caret.getSelectedCellElements() != null) {
      // Whole selected cell elements are first turned into a column selection.
      cells = ElementUtils.toColumnSelection(caret.getSelectedCellElements());
    } else {
      cells = new ArrayList<Element>();
      Element cellAtCaret = d.getParagraphElement(pane.getCaretPosition());

      // Walks up from the caret's paragraph to its enclosing cell.
      while (cellAtCaret != null && !ElementUtils.isCell(cellAtCaret)) {
        cellAtCaret = cellAtCaret.getParentElement();
      }

      if (cellAtCaret != null) {
        cells.add(cellAtCaret);
      }
    }

    TablePropertiesDialog dialogTemp = null;
    // An empty selection, or a cell outside any table, only logs an error, and no dialog is shown.
    if (cells.isEmpty()) {
      log.error("No cell selected.");
      dialogTemp = null;
    } else {

      // The enclosing table is found from the first cell alone.
      Element onecell = cells.iterator().next();

      Element table;
      for (table = onecell; table != null && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE; table = table.getParentElement()) {
        // walk up to the enclosing table
      }

      if (table == null) {
        dialogTemp = null;
        log.error("Failed to find table to edit column properties in.");
      } else {

        // Widens the cells to every cell in their columns, or to the whole table.
        Collection<Element> selectCollected = findSelectedCells(cells, table);
        Map<Object, Object> m = collectCellAttributes(selectCollected);

        caret.setCellSelection(selectCollected);

        final TablePropertiesDialog dialog = new TablePropertiesDialog(pane, m, false, c, d);
        dialog.addConfirmListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {

            modifier.startElementPropertiesTransaction();
            try {
              final Map<Object, Object> attributeMap = dialog.buildAttributes();
              // Every cell in the widened set gets the whole dialog map through
              // HtmlAttributes.restoreElementState.
              applyToElements(selectCollected, attributeMap, modifier);
            } finally {
              modifier.endElementPropertiesTransaction();
            }

          }
        });
        // dialogTemp stays null on both error paths, so only a built dialog is shown.
        dialogTemp = dialog;
      }
    }

    final TablePropertiesDialog finalDialogTemp = dialogTemp;
    if (finalDialogTemp != null) {
      finalDialogTemp.setVisible(true);
    }
  }

  static void applyToElements(final Collection<Element> elements, final Map<Object, Object> attributeMap, final DocumentModifier modifier) {
    for (Element elem : elements) {
      HtmlAttributes.restoreElementState(elem, attributeMap, modifier);
    }
  }

  private static Map<Object, Object> collectCellAttributes(Collection<Element> selected) {
    Map<Object, Object> m = new HashMap<Object, Object>();

    // More than one cell always flags the ids as different, since ids are never compared by value.
    if (selected.size() > 1) {
      m.put("differentIds", "true");
    }

    boolean first = true;

    for (Element eset : selected) {

      AttributeSet attrs = eset.getAttributes();

      if (first) {
        collectDefaultAttributes(m, attrs);
        first = false;
      } else {
        // Each later cell is compared with the first cell's stored values, not with the previous
        // cell. Example: bgcolor "#fff", then "#FFF", then none: the second matches, ignoring
        // case, and the third sets differentBGColors.
        recordDifference(m, attrs, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND, "background", "differentBackground");
        recordDifference(m, attrs, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor", "differentBGColors");
        recordDifference(m, attrs, CSS.Attribute.VERTICAL_ALIGN, HTML.Attribute.VALIGN, "valign", "differentVAligns");
        recordDifference(m, attrs, CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN, "align", "differentAligns");
        // A width mismatch sets both differentSizes and differentWidths, while a height mismatch
        // sets only differentHeights.
        recordDifference(m, attrs, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width", "differentSizes");
        recordDifference(m, attrs, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width", "differentWidths");
        recordDifference(m, attrs, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, "height", "differentHeights");
        recordDifference(m, attrs, null, HTML.Attribute.COLSPAN, "colspan", "differentColspan");
        recordDifference(m, attrs, null, HTML.Attribute.ROWSPAN, "rowspan", "differentRowspan");
        recordDifference(m, attrs, CSS.Attribute.WHITE_SPACE, HTML.Attribute.NOWRAP, "white-space", "differentWhite-space");
        recordDifference(m, attrs, null, "scope", "scope", "differentScopes");
        recordDifference(m, attrs, null, "axis", "axis", "differentAxes");
        recordDifference(m, attrs, null, "headers", "headers", "differentHeaders");
        recordDifference(m, attrs, null, "abbr", "abbr", "differentAbbrs");
        recordDifference(m, attrs, null, AttributeSet.NameAttribute, AttributeSet.NameAttribute, "differentNameAttribute");
      }
    }

    return m;
  }

  /**
   * Only attributes present on the element are stored, so missing ones stay absent from the map.
   */
  private static void collectDefaultAttributes(Map<Object, Object> m, AttributeSet attrs) {
    putDefinedAttribute(m, attrs, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND, "background");
    putDefinedAttribute(m, attrs, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR, "bgcolor");
    putDefinedAttribute(m, attrs, CSS.Attribute.VERTICAL_ALIGN, HTML.Attribute.VALIGN, "valign");
    putDefinedAttribute(m, attrs, CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN, "align");
    putDefinedAttribute(m, attrs, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, "width");
    putDefinedAttribute(m, attrs, null, HTML.Attribute.COLSPAN, "colspan");
    putDefinedAttribute(m, attrs, null, HTML.Attribute.ROWSPAN, "rowspan");
    putDefinedAttribute(m, attrs, null, "scope", "scope");
    putDefinedAttribute(m, attrs, null, "axis", "axis");
    putDefinedAttribute(m, attrs, null, "headers", "headers");
    putDefinedAttribute(m, attrs, null, HTML.Attribute.ID, "id");
    putDefinedAttribute(m, attrs, CSS.Attribute.WHITE_SPACE, HTML.Attribute.NOWRAP, "white-space");
    putDefinedAttribute(m, attrs, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, "height");
    putDefinedAttribute(m, attrs, null, "abbr", "abbr");
    putDefinedAttribute(m, attrs, null, AttributeSet.NameAttribute, AttributeSet.NameAttribute);
    putDefinedAttribute(m, attrs, null, HTML.Attribute.CLASS, HTML.Attribute.CLASS);
  }

  private static void recordDifference(Map<Object, Object> m,
                                       AttributeSet attrs,
                                       Object cssAttrName,
                                       Object htmlAttrName,
                                       Object attrName,
                                       String diffName) {
    final Object attrVal = getAttributeValue(attrs, cssAttrName, htmlAttrName);

    // String.valueOf turns null into "null", so an attribute missing on both this element and the
    // first counts as equal; the flag is only ever set to "true", never cleared.
    if (!(String.valueOf(attrVal).equalsIgnoreCase(String.valueOf(m.get(attrName))))) {
      m.put(diffName, "true");
    }
  }

  private static void putDefinedAttribute(Map<Object, Object> m,
                                          AttributeSet attrs,
                                          Object cssAttrName,
                                          Object htmlAttrName,
                                          Object attrName) {
    Object attrVal;
    if ((attrVal = getAttributeValue(attrs, cssAttrName, htmlAttrName)) != null) {
      m.put(attrName, attrVal);
    }
  }

  private static Object getAttributeValue(AttributeSet attrs, Object cssAttrName, Object htmlAttrName) {
    Object attrVal;
    // isDefined looks only at this set and does not resolve through parent sets, so inherited
    // values are ignored; a defined CSS value wins over the HTML one.
    if (cssAttrName != null && attrs.isDefined(cssAttrName)) {
      attrVal = attrs.getAttribute(cssAttrName);
    } else if (htmlAttrName != null && attrs.isDefined(htmlAttrName)) {
      attrVal = attrs.getAttribute(htmlAttrName);
    } else {
      attrVal = null;
    }
    return attrVal;
  }

  private static Set<Element> findSelectedCells(Collection<Element> cells, Element table) {
    LorvoriaTableModel<Element> tableModel = new TableGrid(table);
    final Set<Element> selected = new HashSet<Element>();

    for (Element cell : cells) {
      // A lone selected TABLE element returns every cell of the grid at once.
      if (cells.size() == 1 && ElementUtils.getTag(cell) == HTML.Tag.TABLE) {
        return getAllCells(tableModel);
      }
      selected.add(cell);
      // add every cell in the same column
      Rectangle find = tableModel.find(cell);
      for (int row = 0; row < tableModel.getDisplayRows(); ++row) {
        Element columnCell = tableModel.getElement(row, find.x);
        if (columnCell != null) {
          selected.add(columnCell);
        }
      }
    }
    return selected;
  }

  public static Set<Element> getAllCells(LorvoriaTableModel<Element> tableModel) {
    final Set<Element> selected;
    selected = new HashSet<Element>();

    // Visits every display position; a cell that covers several positions is kept once by the set.
    for (int row = 0; row < tableModel.getDisplayRows(); ++row) {
      for (int column = 0; column < tableModel.getDisplayColumns(); ++column) {
        Element element;
        if ((element = tableModel.getElement(row, column)) != null) {
          selected.add(element);
        }
      }
    }
    return selected;
  }

  public static void showTableProperties(EditorContext c, final EditorPane editor, final app.editor.EditorPane pane, final DocumentModifier modifier) {
    // Nothing happens when the caret is not in a table.
    if (HtmlAttributes.isInTable(pane)) {

      // The captured state seeds the dialog and later fills in any keys the dialog does not
      // return.
      final Map<Object, Object> old = HtmlAttributes.captureState(pane, pane.getEditorDocument());
      TagComboFactory tagComboFactory = new TagComboFactory(c.getActionFactory(), pane.getEditorDocument());
      Element tableElement = TableUtils.getTableElement(pane, editor.getDocument());

      HTML.Tag t = ElementUtils.getTag(tableElement);
      // The key is built from the table's tag and its class attribute, which must be a String or
      // null for this cast.
      String tagKey = TagComboFactory.tagKey(t, (String) tableElement.getAttributes().getAttribute(HTML.Attribute.CLASS));

      final TablePropertiesDialog2 dialog = new TablePropertiesDialog2(JOptionPane.getFrameForComponent(pane), old, c, pane.getEditorDocument(), modifier.getOperationManager(), tagComboFactory, tagKey);

      dialog.addConfirmListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          final Map<Object, Object> current = dialog.collectAttributes();
          applyTableProperties(editor, pane, modifier, old, current);
        }
      });

      dialog.setVisible(true);
    }
  }

  public static void applyTableProperties(final EditorPane editor,
                                          final app.editor.EditorPane pane,
                                          final DocumentModifier modifier,
                                          final Map<Object, Object> old,
                                          final Map<Object, Object> current) {
    // Change tracking stays off for the whole update, and the document state is captured before
    // any edit.
    editor.disableChangeTracking();
    editor.captureDocumentState();

    for (Map.Entry<Object, Object> entry : old.entrySet()) {
      // A key counts as present when current holds it either as the object or as its string form;
      // current is changed in place.
      if (!current.containsKey(entry.getKey()) && !current.containsKey(entry.getKey().toString())) {
        current.put(entry.getKey(), entry.getValue());
      }
    }

    Iterator<Map.Entry<Object, Object>> it = current.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry<Object, Object> e = it.next();

      // Example: old {border: "1", summary: "x"} and current {border: null} become {border: null,
      // summary: "x"}, then border is dropped here, leaving {summary: "x"}. Values that print as
      // "blank" are dropped too.
      if (e.getValue() == null || "blank".equals(e.getValue().toString())) {
        it.remove();
      }
    }

    HtmlAttributes.restoreState(pane, pane.getEditorDocument(), current, modifier);
    // Selection start and end are read after restoreState and set back to the same values.
    final int selectionStart = pane.getSelectionStart();
    final int selectionEnd = pane.getSelectionEnd();
    pane.setSelectionStart(selectionStart);
    pane.setSelectionEnd(selectionEnd);

    editor.enableChangeTracking();
  }

  public static boolean isFlagSet(String string, Map<Object, Object> current) {
    // Only the exact string "true" counts; "TRUE" or Boolean.TRUE do not.
    return "true".equals(current.get(string));
  }

  public static void readFieldValue(Map<Object, Object> current, JTextField field, Object key, String diffKey) {
    String fieldVal;

    // Non-empty text is stored untrimmed, so whitespace alone counts as a value.
    if (!(fieldVal = field.getText()).isEmpty()) {
      current.put(key, fieldVal);
    } else {

      // With the flag set, the key is left untouched, whether it is absent or holds an earlier
      // value.
      if (!isFlagSet(diffKey, current)) {
        // If there is nothing in the field and the different rows/cells flag is not set
        // then simply set the key to null
        current.put(key, null);
      }
    }
  }

  public static EditorEffect createCellPropertiesAction(final EditorPane editor,
                                                        final app.editor.EditorPane pane,
                                                        final EditorContext context,
                                                        final DocumentModifier modifier) {
    // The cast to Component throws ClassCastException when the effect runs if editor is not a
    // Component.
    return new EditorEffect() {
      @Override
      public final void runEffect() {
        showCellPropertiesDialog((Component) editor, pane, context, modifier);
      }
    };
  }
}
