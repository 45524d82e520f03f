package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Rectangle;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Pastes table HTML into the table at the caret. Every case it cannot handle throws
 * PasteException, so the caller can paste normally instead.
 */
public class PasteInserter {

  public PasteInserter(EditorContext context) {
    this.context = context;
  }

  /**
   * Attempts to paste html that will be converted to a table model and will
   * replace the cells of the existing table to which it is being pasted. An
   * exception will be thrown if the caret is not inside a table, if the html
   * is not a table or is not of compatible type with what's currently in the
   * table, or if there are errors encountered while generating the TableGrid
   * from it.
   *
   * @param source the editor pane being pasted into
   * @param data the html to paste
   * @param specialGridSelection whether the current cell selection decides if the table paste applies
   * @throws PasteException if the data cannot be pasted into the table
   */
  public final void pasteTable(EditorPane source, final String data, boolean specialGridSelection)
      throws PasteException {
    boolean insideTable = false;
    if (source != null) {
      insideTable = HtmlAttributes.isTableAt((HTMLDocument) source.getDocument(), source.getCaretPosition());
    }

    // When the grid selection decides, exactly one selected cell means no table paste. Zero cells,
    // or two or more, keep the table paste.
    if (insideTable && specialGridSelection) {
      java.util.List cellSelection = source.getEditorCaret().getSelectedCells();
      if (cellSelection.size() == 1) {
        insideTable = false;
      } else {
        insideTable = true;
      }
    }

    if (!insideTable) {
      throw new PasteException();
    }

    String flattened;
    TableGrid pasteDataGrid = null;
    try {
      HtmlFlattener parser = new HtmlFlattener(context);
      flattened = parser.flatten(data);

      LorvoriaEditorKit docFactory = new LorvoriaEditorKit(context, null, null);
      EditDocument srcEditDocument = (EditDocument) docFactory.createDefaultDocument();

      // Wraps the fragment in a full document so the reader builds an html and body structure for
      // the body search below.
      String t = "<html><head></head><body>" + flattened + "</body></html>";

      StringReader sr = new StringReader(t);
      docFactory.read(sr, srcEditDocument, 0);


      Element htmlNode = srcEditDocument.getDefaultRootElement();
      Element bodyNode = ElementUtils.findDescendant(HTML.Tag.BODY, htmlNode);
      // Accepts only a body holding a single table, or an implied element followed by a table. Any
      // other content leaves the grid null.
      if (bodyNode.getElementCount() == 1 && ElementUtils.getTag(bodyNode.getElement(0)) == HTML.Tag.TABLE) {
        pasteDataGrid = new TableGrid(bodyNode.getElement(0));
      } else if (bodyNode.getElementCount() == 2
          && ElementUtils.getTag(bodyNode.getElement(0)) == HTML.Tag.IMPLIED
          && ElementUtils.getTag(bodyNode.getElement(1)) == HTML.Tag.TABLE) {
        pasteDataGrid = new TableGrid(bodyNode.getElement(1));
      }
    } catch (Exception e) {
      // Any failure while building the model is reported the same way as non-table data.
      log.debug("Failed to build model from data.", e);
      throw new PasteException();
    }

    if (pasteDataGrid == null) {
      log.debug("Not a table, pasting normally.");
      throw new PasteException();
    } else {
      EditDocument htmlDoc = (EditDocument) source.getDocument();

      Element caretPar = htmlDoc.getParagraphElement(source.getCaretPosition());
      Element currentTable = ElementUtils.findAncestor(HTML.Tag.TABLE, caretPar);
      TableGrid currentTableGrid = new TableGrid(currentTable);

      // x is the column and y the row of the caret's cell in the table grid.
      Rectangle rect = currentTableGrid.find(ElementUtils.getCellElement(htmlDoc
          .getParagraphElement(source.getCaretPosition())));
      int row = rect.y;
      int col = rect.x;

      CaretExtended caret = (CaretExtended) source.getCaret();
      // If there was a cell selection set, select the grid area
      if (!caret.isTableSelection()) {
        // Without a grid selection, any selected cells are turned into a grid area and pasted
        // into. With no selected cells, the paste goes by position.
        java.util.List selectedCells = caret.getSelectedCells();
        boolean isCellSelection;
        if (selectedCells.isEmpty()) {
          isCellSelection = false;
        } else {
          caret.setCellSelection(selectedCells);
          isCellSelection = true;
        }
        if (!isCellSelection) {
          // Single-row data is pasted as rows and single-column data as columns. A 1x1 paste takes
          // the row path. Larger data also goes to rows, which needs equal column counts.
          if (pasteDataGrid.getDisplayRows() == 1) {
            pasteRowsAt(currentTableGrid, pasteDataGrid, row);
          } else if (pasteDataGrid.getDisplayColumns() == 1) {
            currentTableGrid.pasteColumns(pasteDataGrid, col);
          } else {
            pasteRowsAt(currentTableGrid, pasteDataGrid, row);
          }
        } else {
          currentTableGrid.spanSelectedCells(pasteDataGrid, caret.getSelectedCells());
        }
      } else {
        currentTableGrid.spanSelectedCells(pasteDataGrid, caret.getSelectedCells());
      }

      try {
        // Replaces the whole table element with HTML from the grid. A failure here is only logged,
        // so the caller does not fall back to a normal paste.
        htmlDoc.setOuterHTML(currentTable, currentTableGrid.toHtml());
      } catch (Exception e) {
        log.error("Failed to paste into table.", e);
      }
    }
  }

  /**
   * Paste gridSource's rows in gridTarget at row = startRow aka gridTarget.rowInsertAt(startRow, gridSource)
   * <p/>
   * Identical column pasting requirement
   *
   * @param gridTarget the table being pasted into
   * @param gridSource the pasted table
   * @param startRow the row at which the pasted rows start
   * @throws PasteException if the column counts differ
   */
  private static void pasteRowsAt(TableGrid gridTarget, TableGrid gridSource, int startRow)
      throws PasteException {
    // A 3-column paste into a 4-column table fails here and throws.
    boolean colCountMatch = (gridSource.getDisplayColumns() == gridTarget.getDisplayColumns());

    if (colCountMatch) {
      gridTarget.pasteRows(gridSource, startRow);
    } else {
      throw new PasteException();
    }
  }

  private final EditorContext context;
  private static final Log log = LogFactory.getLog(PasteInserter.class);
}
