/*
 * Intercepts key presses in a table-aware editor pane and deletes table content instead of letting
 * the key act normally. A fully selected table is removed whole, Backspace at a cell's start or
 * Delete at its end is swallowed, and otherwise a cell selection is cleared or removed. Whenever a
 * key is swallowed, its code is zeroed, the event is consumed and the CellSelectionHandler hears
 * of it through onKeyConsumed.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.lists.ListHelper;

import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Collection;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class TableKeyHandler implements Serializable {

  public interface CellSelectionHandler {
    /**
     * Returning true means the handler dealt with the cells itself, so their contents are not
     * cleared here.
     */
    boolean handleCellSelection(Collection<Element> cells);

    void onKeyConsumed();
  }

  private final EditorPane pane;
  private final CellSelectionHandler callback;

  public TableKeyHandler(CellSelectionHandler cellSelectionHandler, EditorPane pane) {
    this.pane = pane;
    this.callback = cellSelectionHandler;
  }

  /**
   * The case is chosen from caret state in this order: whole table selected, empty caret inside a
   * cell, then a selection of cells.
   */
  public final void handleKey(KeyEvent ke) {
    int pos = pane.getCaretPosition();

    EditDocument doc = pane.getEditorDocument();
    final Element blockElem = doc.getParagraphElement(pos);
    Element parentElem = blockElem.getParentElement();

    // Any key code reaches this branch, and the early return skips the repaint below.
    if (pane.getEditorCaret().isTableSelected()) {
      try {
        pane.getDocumentModifier().remove(ElementUtils.getAncestor(HTML.Tag.TABLE, blockElem));
      } catch (BadLocationException e) {
        log.error("Exception thrown while removing a cell", e);
      }

      consumeKey(ke);
      return;
    } else if (ElementUtils.isCell(parentElem) && pane.isCaretEmpty()) {

      if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
        if (parentElem.getStartOffset() == pos) {

          // caret at the start of the cell
          consumeKey(ke);
        }
      } else if (ke.getKeyCode() == KeyEvent.VK_DELETE) {
        // Element end offsets are exclusive, so pos + 1 equal to the end offset puts the caret
        // just before the cell's last position.
        if (parentElem.getEndOffset() == pos + 1) {

          // caret at the end of the cell
          consumeKey(ke);
        }
      }
    } else {
      if (removeSelectedCells()) {

        consumeKey(ke);
      }
    }

    pane.repaint();
  }

  public final boolean removeSelectedCells() {

    boolean doRemove = false;

    // Nothing is removed while the caret sits in a list, even when there is a selection.
    if (pane.hasSelection() && ListHelper.getListTypeAtCaret((JTextPane) pane).isEmpty()) {

      EditDocument d = pane.getEditorDocument();
      CaretExtended caret = (CaretExtended) pane.getCaret();
      int pos = caret.getDot();

      if (caret.isTableSelection()) {
        Collection<Element> cells = caret.getSelectedCells();
        if (!callback.handleCellSelection(cells)) {
          this.removeCells(cells, false);
        }

        doRemove = true;
      } else if (HtmlAttributes.isTableAt(d, pos) && caret.getSelectedCellElements() != null && !caret.getRowElement().isLeaf() && !caret.getCellElement().isLeaf()) {

        // the caret is in a table and cells or rows are selected whole: remove them

        this.removeCells(caret.getSelectedCellElements(), true);
        doRemove = true;
      }
    }
    return doRemove;
  }

  private void removeCells(Collection<Element> cells, boolean removeCellElement) {
    // A failure on one cell is logged and the loop moves on, so removals already made stay.
    for (Element element : cells) {
      try {
        DocumentModifier dm = pane.getDocumentModifier();
        if (removeCellElement) {
          dm.remove(element);
        } else {
          // Passes the start offset and the end offset less one, not the element itself as the
          // branch above does.
          dm.remove(element.getStartOffset(), element.getEndOffset() - 1);
        }
      } catch (BadLocationException e) {
        log.error("Unable to delete contents of table cell", e);
      }
    }
  }

  private void consumeKey(KeyEvent ke) {
    // Zeroing the key code as well as consuming the event leaves later code that reads the code
    // with nothing to act on; the callback runs last.
    ke.setKeyCode(0);
    ke.consume();
    callback.onKeyConsumed();
  }

  private static final Log log = LogFactory.getLog(TableKeyHandler.class);
}
