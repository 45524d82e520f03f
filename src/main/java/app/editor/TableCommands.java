/*
 * Turns the action ids of editor events into table edits. raiseEvent checks the id and, only in
 * design mode, marks the event handled, runs the matching edit inside the pane handle's undoable
 * wrapper and then gives focus back to the text pane. run fetches the pane, document, modifier and
 * caret once and dispatches through a switch; most edits go to HtmlAttributes, TableAutofit or
 * TablePropertiesEditor. The gridlines id only repaints the text pane, in any mode, because the
 * table and cell views check gridline visibility while painting. Instances come only from
 * createListener, since the constructor is private.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.mode.EditorMode;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.text.Element;

/**
 * Carries out the table commands of the menus and toolbars (TableActionProvider, the table size
 * pickers), each as one undo step of the design view, and repaints the gridlines when they are
 * turned on or off (98).
 */
public final class TableCommands implements EventListener {
  /**
   * Ids 50 through 61 form one block that isTableCommand tests as a range, so every id placed
   * inside that span counts as a table command.
   */
  static final int INSERT_COLUMN = 50;
  static final int INSERT_ROW = 51;
  static final int INSERT_CELL = 52;
  static final int INSERT_ROWS_OR_COLUMNS = 53;
  static final int DELETE_CELL = 54;
  static final int DELETE_ROW = 55;
  static final int DELETE_COLUMN = 56;
  static final int CELL_PROPERTIES = 57;
  static final int TABLE_PROPERTIES = 58;
  static final int MERGE_CELLS = 59;
  static final int SPLIT_CELL = 60;
  static final int AUTOFIT = 61;
  /**
   * Ids outside the block are listed one by one in isTableCommand; a command with a separate id
   * must be added there too, or raiseEvent ignores it.
   */
  static final int COLUMN_PROPERTIES = 197;
  static final int ROW_PROPERTIES = 198;
  /** Extra object: a Dimension, width the columns and height the rows of the new table. */
  static final int INSERT_TABLE = 241;
  static final int DELETE_TABLE = 347;
  /**
   * Handled before the mode check and never marked handled, so it repaints in every mode and other
   * listeners still see the event.
   */
  static final int GRIDLINES = 98;

  /**
   * Source of the text pane, document modifier, mode and undo wrapper; run asks it afresh for each
   * command.
   */
  private final EditorPaneHandle editor;
  private final EditorContext context;

  private TableCommands(final EditorPaneHandle editor, final EditorContext context) {
    this.editor = editor;
    this.context = context;
  }

  public static EventListener createListener(final EditorPaneHandle editor, final EditorContext context) {
    return new TableCommands(editor, context);
  }

  @Override
  public void raiseEvent(final TextEvent event) {
    final int id = event.getActionCommand();
    if (id == GRIDLINES) {
      editor.getTextPane().repaint();
    } else if (isTableCommand(id) && editor.getEditorMode() == EditorMode.DESIGN) {
      // In any mode other than design the event is left unhandled. It is marked handled before the
      // edit runs.
      event.setHandled(true);
      // Wrapping the whole command in one SideEffect makes it a single undo step, even when it
      // changes the document several times, as a new table with its rows and cells does.
      editor.runUndoable(new SideEffect() {
        @Override
        public void runEffect() {
          run(id, event);
        }
      });
      // Focus returns to the text pane after every table command, including those that open a
      // dialog.
      editor.getTextPane().requestFocusInWindow();
    }
  }

  private static boolean isTableCommand(final int id) {
    return (id >= INSERT_COLUMN && id <= AUTOFIT) || id == COLUMN_PROPERTIES || id == ROW_PROPERTIES
        || id == INSERT_TABLE || id == DELETE_TABLE;
  }

  private void run(final int id, final TextEvent event) {
    final EditorPane pane = editor.getTextPane();
    final EditDocument doc = pane.getEditorDocument();
    final DocumentModifier modifier = editor.getDocumentModifier();
    final CaretExtended caret = pane.getEditorCaret();
    switch (id) {
      // The extra object must be a Dimension; any other type fails the cast, and a null one fails
      // when insertTable reads its width.
      case INSERT_TABLE:
        insertTable((Dimension) event.getExtraObject());
        break;
      case INSERT_COLUMN:
        // Asks for one column on the after side: columnIndex with before false gives 0 when the
        // caret's run starts the cell and 1 elsewhere.
        HtmlAttributes.applyRange(modifier, pane, columnIndex(pane, false), 1);
        break;
      case INSERT_ROW:
        // One row at position 1, the same value insertRowsOrColumns uses for rows below the
        // caret's row.
        HtmlAttributes.applyOperation(modifier.getOperationManager(), pane, doc, 1, 1);
        break;
      case INSERT_CELL:
        HtmlAttributes.applyToEditor(modifier, pane);
        break;
      case INSERT_ROWS_OR_COLUMNS:
        insertRowsOrColumns(pane, doc, modifier);
        break;
      case DELETE_CELL:
        HtmlAttributes.applyToPane(pane, doc, modifier);
        break;
      case DELETE_ROW:
        // Both deletions are given the caret's selected cells, so they follow the cell selection
        // rather than only the caret position.
        HtmlAttributes.applyToCollection(modifier, caret.getSelectedCells(), pane);
        break;
      case DELETE_COLUMN:
        HtmlAttributes.applyToCellsInContainer(modifier, caret.getSelectedCells(), pane);
        break;
      case DELETE_TABLE:
        // The table to delete is found from the paragraph element at the selection start.
        HtmlAttributes.applyToElement(modifier, doc.getParagraphElement(pane.getSelectionStart()));
        break;
      case MERGE_CELLS:
        HtmlAttributes.applyWithManager(modifier.getOperationManager(), modifier, pane);
        break;
      case SPLIT_CELL:
        // the facade's name for TableUtils.performEdit, the split of the cell at the caret
        HtmlAttributes.applyAutofit(pane, modifier);
        break;
      case AUTOFIT:
        TableAutofit.autofitTable(pane, modifier);
        break;
      case CELL_PROPERTIES:
        TablePropertiesEditor.showCellPropertiesDialog(editor.getPane(), pane, context, modifier);
        break;
      case TABLE_PROPERTIES:
        TablePropertiesEditor.showTableProperties(context, context.getEditorPane(), pane, modifier);
        break;
      case COLUMN_PROPERTIES:
        TablePropertiesEditor.showColumnEditor(pane, doc, context, modifier);
        break;
      case ROW_PROPERTIES:
        TablePropertiesEditor.showCellEditor(pane, doc, context, modifier);
        break;
      // Every id accepted by isTableCommand has a case above, so this branch only runs if the two
      // lists stop matching.
      default:
        break;
    }
  }

  /** A table of that size, as wide as the page, its columns sharing the width. */
  private void insertTable(final Dimension size) {
    // The settings go to applyTableProperties as strings: the Dimension's width becomes the column
    // count and its height the row count.
    final Map<Object, Object> settings = new HashMap<Object, Object>();
    settings.put("colcount", String.valueOf(size.width));
    settings.put("rowcount", String.valueOf(size.height));
    settings.put("width", "100");
    settings.put("widthtype", "2");
    final EditorPane pane = editor.getTextPane();
    // Read before the insert, because the search for the new table's first cell starts from this
    // position.
    final int start = pane.getSelectionStart();
    HtmlAttributes.applyTableProperties(context, pane, settings);
    // the caret goes into the first cell of the new table
    final EditDocument doc = pane.getEditorDocument();
    // Tries start, start + 1 and start + 2, capped at the document length, and moves the caret to
    // the first cell found; if none is found the caret stays where the insert left it.
    for (int pos = start; pos <= Math.min(start + 2, doc.getLength()); pos++) {
      final Element cell = ElementUtils.findCell(doc.getParagraphElement(pos));
      if (cell != null) {
        pane.setCaretPosition(cell.getStartOffset());
        return;
      }
    }
  }

  /**
   * The index TableSelectionOps.insertColumn takes for new columns before or after the caret's
   * cell: 1 is before when the caret's run starts the cell, 0 is before otherwise.
   */
  private static int columnIndex(final EditorPane pane, final boolean before) {
    final boolean atCellStart = CaretPlacement.isAtCellStart(
        pane.getEditorDocument().getCharacterElement(pane.getCaretPosition()));
    // For example, before true with the caret at the cell start gives 1, and before true elsewhere
    // gives 0; before false reverses both.
    return before == atCellStart ? 1 : 0;
  }

  private static void insertRowsOrColumns(final EditorPane pane, final EditDocument doc,
      final DocumentModifier modifier) {
    final SplitCellDialog dialog = new SplitCellDialog(JOptionPane.getFrameForComponent(pane), true);
    if (!dialog.isConfirmed()) {
      return;
    }
    // Columns use the dialog's before choice through columnIndex; rows turn before into position 0
    // and after into 1. Both pass the dialog's count.
    if (dialog.isSplitColumns()) {
      HtmlAttributes.applyRange(modifier, pane, columnIndex(pane, dialog.isBefore()), dialog.getCount());
    } else {
      // position 1 puts the rows below the caret's row, anything else above it
      HtmlAttributes.applyOperation(modifier.getOperationManager(), pane, doc, dialog.isBefore() ? 0 : 1,
          dialog.getCount());
    }
  }
}
