/*
 * Tests table editing in a full editor that each test starts through EditorFixture and closes with
 * try-with-resources. The body HTML is wrapped in html and body, and no config is given. The
 * helpers place the caret by searching the document's plain text, and find cells by walking from a
 * character element up to its cell. They set a multi-cell selection straight on the caret, click
 * menu items on the event thread only after checking that they are enabled, and drive dialogs
 * through DialogUser's later, await, first, press and closed. body() removes each line break and
 * the whitespace around it, so expected HTML can be written on one line.
 */
package app.editor;

import static app.editor.DialogUser.await;
import static app.editor.DialogUser.closed;
import static app.editor.DialogUser.first;
import static app.editor.DialogUser.later;
import static app.editor.DialogUser.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.common.ElementUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Tables inserted, edited, merged and split, their properties, keys, grid and toolbar. */
public class TablesTest {
  /**
   * A bordered 2 by 2 table whose cell texts give the column letter and row number, so a1, b1, a2
   * and b2 locate each cell.
   */
  private static final String GRID = "<table border=\"1\"><tr><td>a1</td><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>";

  /**
   * Fails any test that runs longer than 60 seconds, such as one still waiting for a dialog that
   * never opens.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  @Test
  public void theInsertTablePickerInsertsAGridOfTheChosenSize() throws Exception {
    try (EditorFixture editor = start("<p>before</p>")) {
      caretAt(editor, "before", 6);
      // Finds the size picker by a depth-first walk from the editor's window, which also reaches
      // into the menus' popups.
      final TableWizardPanel picker = editor.onEdt(() -> find(SwingUtilities.getWindowAncestor(editor.bean().getEditorPane()), TableWizardPanel.class));
      editor.onEdt(() -> {
        // the third box of the third row
        picker.dispatchEvent(new MouseEvent(picker, MouseEvent.MOUSE_RELEASED, 0, 0, 60, 60, 1, false, MouseEvent.BUTTON1));
        return null;
      });
      // Each three-cell row splits 100% as 34, 33 and 33, the same shares distributePercentages(3)
      // gives.
      final String row = "<tr><td width=\"34%\"></td><td width=\"33%\"></td><td width=\"33%\"></td></tr>";
      // at the end of the document, with a paragraph after it to go on typing in
      assertEquals("<p>before</p><table width=\"100%\">" + row + row + row + "</table><p></p>", body(editor));
    }
  }

  @Test
  public void rowsColumnsAndCellsAreInsertedAndDeletedAtTheCaret() throws Exception {
    try (EditorFixture editor = start(GRID)) {
      caretAt(editor, "a1", 1);
      // With the caret in a1, the new row goes below the first row and the new column goes after
      // the first column, as the expected HTML shows.
      click(editor, "Insert Row");
      click(editor, "Insert Column");
      assertEquals("<table border=\"1\"><tr><td>a1</td><td></td><td>b1</td></tr><tr><td></td><td></td><td></td></tr>"
          + "<tr><td>a2</td><td></td><td>b2</td></tr></table>", body(editor));
      caretAt(editor, "b2", 1);
      // At this point the rows are [a1, '', b1], ['', '', ''] and [a2, '', b2]; the caret in b2
      // removes the third row and the caret in b1 then removes the third column.
      click(editor, "Delete Row");
      caretAt(editor, "b1", 1);
      click(editor, "Delete Column");
      caretAt(editor, "a1", 1);
      // Deleting a1 leaves its row with a single empty cell, while the row below keeps two cells,
      // so rows may end up with different cell counts.
      click(editor, "Delete Cell");
      assertEquals("<table border=\"1\"><tr><td></td></tr><tr><td></td><td></td></tr></table>", body(editor));
      click(editor, "Delete Table");
      // The message is the body itself, and no "<t" remains means no table, tr or td tag is left.
      assertTrue(body(editor), !body(editor).contains("<t"));
    }
  }

  @Test
  public void selectedCellsMergeTheCellSplitsAgainAndAutofitSetsWidths() throws Exception {
    try (EditorFixture editor = start(GRID)) {
      selectCells(editor, "a1", "b1");
      click(editor, "Merge Cells");
      // The merged cell spans both columns with colspan 2 and joins the two texts with nothing
      // between them.
      assertEquals("<table border=\"1\"><tr><td colspan=\"2\">a1b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>", body(editor));
      caretAt(editor, "a1b1", 1);
      // Splitting that cell into two columns gives two cells of 50% each, and the new cell is
      // empty.
      split(editor, 2, false);
      assertEquals("<table border=\"1\"><tr><td width=\"50%\">a1b1</td><td width=\"50%\"></td></tr><tr><td>a2</td><td>b2</td></tr></table>",
          body(editor));
      // some cells have no width: autofit leaves the widths to the content
      click(editor, "Autofit Table");
      // The second row's cells have no width, so autofit drops the widths from the first row too.
      assertEquals("<table border=\"1\"><tr><td>a1b1</td><td></td></tr><tr><td>a2</td><td>b2</td></tr></table>", body(editor));
    }
  }

  @Test
  public void aHeadingCellAloneInItsRowKeepsItsColspanWhenMergedWithTheRowBelow() throws Exception {
    try (EditorFixture editor = start("<table border=\"1\"><tr><td colspan=\"2\">head</td></tr>"
        + "<tr><td>a2</td><td>b2</td></tr><tr><td>a3</td><td>b3</td></tr></table>")) {
      selectCells(editor, "head", "a2", "b2");
      click(editor, "Merge Cells");
      // The merge covers both rows over two columns; the emptied second row is removed, so the
      // result keeps colspan 2 and has no rowspan.
      assertEquals("<table border=\"1\"><tr><td colspan=\"2\">heada2b2</td></tr><tr><td>a3</td><td>b3</td></tr></table>", body(editor));
    }
  }

  @Test
  public void underlineTakesTheLoadedUnderlineOffTheSelectedCells() throws Exception {
    try (EditorFixture editor = start("<table><tr><td><u>a1</u></td><td><u>b1</u></td></tr></table>")) {
      selectCells(editor, "a1", "b1");
      click(editor, "Underline");
      assertEquals("<table><tr><td>a1</td><td>b1</td></tr></table>", body(editor));
    }
  }

  @Test
  public void aMergeKeepsTheCaptionAsItWasAndTheCaretInTheMergedCell() throws Exception {
    try (EditorFixture editor = start("<table><caption>Cap</caption><tr><td>a1</td><td>b1</td></tr></table><p>after</p>")) {
      // as a drag from a1 to b1 leaves it
      caretAt(editor, "b1", 2);
      selectCells(editor, "a1", "b1");
      click(editor, "Merge Cells");
      assertEquals("<table><caption>Cap</caption><tr><td colspan=\"2\">a1b1</td></tr></table><p>after</p>", body(editor));
      final JEditorPane pane = editor.bean().getEditorPane();
      // cell(editor, 0) is the first cell in document order, here the merged cell, and the caret
      // must now lie in it.
      assertEquals(cell(editor, 0), editor.onEdt(() -> cellAt(pane, pane.getCaretPosition())));
    }
  }

  @Test
  public void insertColumnSharesOutTheWidthOfATableSizedByCss() throws Exception {
    try (EditorFixture editor = start("<table style=\"width: 400px;\"><tr><td width=\"50%\">a1</td><td width=\"50%\">b1</td></tr></table>")) {
      caretAt(editor, "a1", 1);
      // The table's width comes from CSS rather than a percentage, yet the three columns still get
      // the 34/33/33 percentage shares.
      click(editor, "Insert Column");
      assertEquals("<table style=\"width: 400px;\"><tr><td width=\"34%\">a1</td><td width=\"33%\"></td><td width=\"33%\">b1</td></tr></table>",
          body(editor));
    }
  }

  @Test
  public void aCentredTableIsDrawnInTheMiddle() throws Exception {
    try (EditorFixture editor = start("<table align=\"center\" border=\"1\"><tr><td>c</td></tr></table>")) {
      final JEditorPane pane = editor.bean().getEditorPane();
      final Element cell = cell(editor, 0);
      // A table placed at the left would start near the left edge; the cell has to begin past a
      // third of the pane's width.
      assertTrue(editor.onEdt(() -> pane.modelToView(cell.getStartOffset()).x > pane.getWidth() / 3));
    }
  }

  @Test
  public void autofitOfAPercentageTableGivesAnEmptyColumnAnEvenShare() throws Exception {
    final String row = "<tr><td width=\"34%\">xx</td><td width=\"33%\"></td><td width=\"33%\">xx</td></tr>";
    try (EditorFixture editor = start("<table width=\"100%\">" + row + row + "</table>")) {
      caretAt(editor, "xx", 1);
      click(editor, "Autofit Table");
      final String fitted = "<tr><td style=\"width: 34%;\">xx</td><td style=\"width: 33%;\"></td><td style=\"width: 33%;\">xx</td></tr>";
      // Autofit writes the widths as CSS styles, and the empty middle column gets the same 33%
      // share it had.
      assertEquals("<table width=\"100%\">" + fitted + fitted + "</table>", body(editor));
    }
  }

  @Test
  public void autofitOfAPixelTableGivesAnEmptyColumnAnEvenShare() throws Exception {
    final String row = "<tr><td>xx</td><td></td><td>xx</td></tr>";
    try (EditorFixture editor = start("<table width=\"300\">" + row + row + "</table>")) {
      caretAt(editor, "xx", 1);
      click(editor, "Autofit Table");
      final String fitted = "<tr><td style=\"width: 100px;\">xx</td><td style=\"width: 100px;\"></td><td style=\"width: 100px;\">xx</td></tr>";
      // 300 pixels across three columns gives each cell 100px, and the table's width attribute is
      // rewritten as a CSS style.
      assertEquals("<table style=\"width: 300px;\">" + fitted + fitted + "</table>", body(editor));
    }
  }

  @Test
  public void cellAndTablePropertiesSetTheBackgroundAndTheWidthAndImage() throws Exception {
    try (EditorFixture editor = start(GRID.replace("border=\"1\"", "border=\"1\" width=\"50%\""))) {
      caretAt(editor, "a2", 1);
      // later() runs the click apart from the test thread, so await can find the dialog the click
      // opens.
      later(() -> editor.find("Cell Properties...", JMenuItem.class).doClick());
      final JDialog cell = await("");
      setField(cell, "backgroundColor", "#ffcc00");
      press(cell, "OK");
      // Waits for the cell dialog to close before the caret moves for the table dialog.
      closed();
      caretAt(editor, "b2", 1);
      later(() -> editor.find("Table Properties...", JMenuItem.class).doClick());
      final JDialog table = await("");
      setField(table, "widthField", "80");
      // The image option is switched on before the address field is filled in.
      final AbstractButton useImage = first(table, AbstractButton.class, b -> "useImage".equals(b.getName()));
      editor.onEdt(() -> {
        useImage.doClick();
        return null;
      });
      setField(table, "imageAddress", "paper.png");
      press(table, "OK");
      closed();
      // the two style properties come in either order
      final String html = body(editor);
      // Both width groups in the pattern are optional, so the extra contains check is what makes
      // sure the width is present on one side or the other.
      assertTrue(html, html.matches("<table border=\"1\" style=\"(width: 80%; )?background-image: url\\(paper.png\\);( width: 80%;)?\">"
          + "<tr><td>a1</td><td>b1</td></tr><tr><td style=\"background-color: #ffcc00;\">a2</td><td>b2</td></tr></table>")
          && html.contains("width: 80%;"));
    }
  }

  @Test
  public void tabMovesOnThroughEmptyCellsAndBackspaceStaysInTheCell() throws Exception {
    try (EditorFixture editor = start("<table><tr><td>a1</td><td></td></tr><tr><td></td><td>b2</td></tr></table>")) {
      final JEditorPane pane = editor.bean().getEditorPane();
      caretAt(editor, "a1", 2);
      // the autolink plug-in reads the typed tab too, in the empty cell the caret went to
      key(editor, KeyEvent.VK_TAB, '\t');
      key(editor, KeyEvent.VK_TAB, '\t');
      assertEquals(cell(editor, 2), editor.onEdt(() -> cellAt(pane, pane.getCaretPosition())));
      caretAt(editor, "b2", 0);
      // Backspace at the very start of b2 must leave the table unchanged rather than join the cell
      // to the one before it.
      key(editor, KeyEvent.VK_BACK_SPACE, '\b');
      assertEquals("<table><tr><td>a1</td><td></td></tr><tr><td></td><td>b2</td></tr></table>", body(editor));
    }
  }

  @Test
  public void hideGridlinesTurnsTheDashedLinesOffAndBack() throws Exception {
    try (EditorFixture editor = start(GRID)) {
      caretAt(editor, "a1", 1);
      editor.onEdt(() -> {
        editor.find("Hide Gridlines", JMenuItem.class).doClick();
        return null;
      });
      // The item's label flips, so finding the other label shows the gridline state changed.
      assertTrue(editor.onEdt(() -> editor.find("Show Gridlines", JMenuItem.class) != null));
      editor.onEdt(() -> {
        editor.find("Show Gridlines", JMenuItem.class).doClick();
        return null;
      });
      assertTrue(editor.onEdt(() -> editor.find("Hide Gridlines", JMenuItem.class) != null));
    }
  }

  @Test
  public void theGridPutsASpannedCellInEverySlotItCovers() throws Exception {
    try (EditorFixture editor = start("<table><tr><td rowspan=\"2\">a1</td><td colspan=\"2\">b1</td></tr><tr><td>b2</td><td>c2</td></tr></table>")) {
      final Element a1 = cell(editor, 0);
      final Element b1 = cell(editor, 1);
      final TableGrid grid = editor.onEdt(() -> new TableGrid(ElementUtils.findTableElement(a1)));
      // Rectangles are (column, row, colspan, rowspan): a1 sits at column 0, row 0 and covers two
      // rows; b1 sits at column 1 and covers two columns.
      assertEquals(new Rectangle(0, 0, 1, 2), grid.find(a1));
      assertEquals(new Rectangle(1, 0, 2, 1), grid.find(b1));
      // getElement takes (row, column): row 1, column 0 is covered by a1's rowspan, and row 1,
      // column 2 is c2, the fourth cell in document order.
      assertEquals(a1, grid.getElement(1, 0));
      assertEquals(cell(editor, 3), grid.getElement(1, 2));
    }
  }

  @Test
  public void theToolbarsHeaderCellsButtonTurnsTheCellIntoAHeaderAndBack() throws Exception {
    try (EditorFixture editor = start(GRID)) {
      caretAt(editor, "a1", 1);
      // The same button toggles between td and th for the cell at the caret, so a second click
      // restores GRID.
      final AbstractButton headers = editor.onEdt(() -> editor.find("Header Cells", AbstractButton.class));
      editor.onEdt(() -> {
        headers.doClick();
        return null;
      });
      assertEquals("<table border=\"1\"><tr><th>a1</th><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>", body(editor));
      caretAt(editor, "a1", 1);
      editor.onEdt(() -> {
        headers.doClick();
        return null;
      });
      assertEquals(GRID, body(editor));
    }
  }

  @Test
  public void deletingTheRowACellSpansDownFromMovesTheCellIntoTheNextRow() throws Exception {
    // Grid: a1 covers rows 1 to 3 in column 0, c1 covers rows 1 and 2 in column 2, and b2, b3 and
    // c3 fill the rest.
    final String spans = "<table><tr><td rowspan=\"3\">a1</td><td>b1</td><td rowspan=\"2\">c1</td></tr>"
        + "<tr><td>b2</td></tr><tr><td>b3</td><td>c3</td></tr></table>";
    try (EditorFixture editor = start(spans)) {
      caretAt(editor, "b1", 1);
      click(editor, "Delete Row");
      // Removing row 1 moves a1, with its rowspan cut to 2, and c1, with its rowspan cut to 1,
      // into the next row in column order around b2.
      assertEquals("<table><tr><td rowspan=\"2\">a1</td><td>b2</td><td>c1</td></tr><tr><td>b3</td><td>c3</td></tr></table>", body(editor));
    }
    try (EditorFixture editor = start(spans)) {
      selectCells(editor, "a1", "b1", "c1", "b2");
      click(editor, "Delete Row");
      // Removing rows 1 and 2 together leaves a1 with no span in the last row, and c1 is gone
      // because it lay only in those rows.
      assertEquals("<table><tr><td>a1</td><td>b3</td><td>c3</td></tr></table>", body(editor));
      editor.onEdt(() -> {
        editor.find("Undo", JMenuItem.class).doClick();
        return null;
      });
      // A single Undo restores the whole multi-row delete.
      assertEquals(spans, body(editor));
    }
  }

  @Test
  public void deletingARowKeepsTheOrderOfTheCellsThatSpanDownFromIt() throws Exception {
    try (EditorFixture editor = start("<table><tr><td rowspan=\"2\">a1</td><td rowspan=\"2\">b1</td><td>c1</td></tr>"
        + "<tr><td>c2</td></tr></table>")) {
      caretAt(editor, "c1", 1);
      click(editor, "Delete Row");
      // The two cells that span down are moved into the next row in their column order, before c2.
      assertEquals("<table><tr><td>a1</td><td>b1</td><td>c2</td></tr></table>", body(editor));
    }
  }

  @Test
  public void splittingACellThatSpansMoreColumnsThanTheCountKeepsTheRowsWidth() throws Exception {
    try (EditorFixture editor = start("<table><tr><td colspan=\"3\">a1</td></tr><tr><td>a2</td><td>b2</td><td>c2</td></tr></table>")) {
      caretAt(editor, "a1", 1);
      split(editor, 2, false);
      // The cell spans three columns but is split into two, so the first part keeps colspan 2 and
      // the row still fills three columns.
      assertEquals("<table><tr><td colspan=\"2\" width=\"50%\">a1</td><td width=\"50%\"></td></tr>"
          + "<tr><td>a2</td><td>b2</td><td>c2</td></tr></table>", body(editor));
    }
  }

  @Test
  public void aCaptionStaysApartFromTheRowsAndColumnsInsertedBesideIt() throws Exception {
    try (EditorFixture editor = start("<table><caption>Cap</caption><tr><td>a1</td></tr></table>")) {
      caretAt(editor, "a1", 1);
      click(editor, "Insert Row");
      caretAt(editor, "a1", 1);
      click(editor, "Insert Column");
      // The caption is neither a row nor a column, so the new row and column are added only among
      // the tr rows.
      assertEquals("<table><caption>Cap</caption><tr><td>a1</td><td></td></tr><tr><td></td><td></td></tr></table>", body(editor));
    }
  }

  @Test
  public void splittingAHeaderCellOrACellWithAHeightAndARowspanKeepsTheGrid() throws Exception {
    try (EditorFixture editor = start("<table><tr><th>h1</th><th>h2</th></tr></table>")) {
      caretAt(editor, "h1", 1);
      split(editor, 2, false);
      // The first part stays a th, while the new cell from the split is a td.
      assertEquals("<table><tr><th width=\"50%\">h1</th><td width=\"50%\"></td><th>h2</th></tr></table>", body(editor));
    }
    try (EditorFixture editor = start("<table><tr><td rowspan=\"2\" height=\"60\">a1</td><td>b1</td></tr><tr><td>b2</td></tr></table>")) {
      caretAt(editor, "a1", 1);
      split(editor, 2, true);
      // Splitting into rows halves the height, 60 into 30px each, puts one part in each row and
      // drops the rowspan.
      assertEquals("<table><tr><td height=\"30px\">a1</td><td>b1</td></tr><tr><td height=\"30px\"></td><td>b2</td></tr></table>",
          body(editor));
    }
  }

  @Test
  public void evenColumnWidthsAlwaysAddUpToAHundredPercent() {
    for (final int columns : new int[] {3, 6, 8, 13, 15, 18}) {
      int total = 0;
      // The widths must add up to 100 for any column count; for 3, 100/3 leaves 1 over, which goes
      // to the first column, and 0 columns gives an empty array.
      for (final int width : TableSpanOps.distributePercentages(columns)) {
        total += width;
      }
      assertEquals("columns " + columns, 100, total);
    }
    assertArrayEquals(new int[] {34, 33, 33}, TableSpanOps.distributePercentages(3));
    assertEquals(0, TableSpanOps.distributePercentages(0).length);
  }

  private static EditorFixture start(final String body) throws Exception {
    return EditorFixture.start("<html><body>" + body + "</body></html>", null);
  }

  private static String body(final EditorFixture editor) throws Exception {
    // Removes each line break with the whitespace around it, so pretty-printed output compares
    // with one-line strings.
    return editor.onEdt(() -> editor.bean().getBody().replaceAll("\\s*\n\\s*", "").trim());
  }

  private static void caretAt(final EditorFixture editor, final String text, final int delta) throws Exception {
    final JEditorPane pane = editor.bean().getEditorPane();
    editor.onEdt(() -> {
      pane.requestFocusInWindow();
      // Uses the first match of the text, so the text has to be unique up to that point; delta
      // counts characters from the start of the match.
      pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text) + delta);
      return null;
    });
  }

  /** The n-th cell of the document, in document order. */
  private static Element cell(final EditorFixture editor, final int n) throws Exception {
    final JEditorPane pane = editor.bean().getEditorPane();
    return editor.onEdt(() -> {
      final List<Element> cells = new ArrayList<Element>();
      // Visits every offset and keeps each distinct cell once, in the order it first appears, so n
      // counts cells in document order.
      for (int offset = 0; offset < pane.getDocument().getLength(); offset++) {
        final Element cell = cellAt(pane, offset);
        if (cell != null && !cells.contains(cell)) {
          cells.add(cell);
        }
      }
      return cells.get(n);
    });
  }

  private static Element cellAt(final JEditorPane pane, final int offset) {
    // Gives null when the character at the offset lies in no cell, which cell() skips.
    return ElementUtils.findCell(((HTMLDocument) pane.getDocument()).getCharacterElement(offset));
  }

  private static void selectCells(final EditorFixture editor, final String... texts) throws Exception {
    final JEditorPane pane = editor.bean().getEditorPane();
    editor.onEdt(() -> {
      final List<Element> cells = new ArrayList<Element>();
      final String text = pane.getDocument().getText(0, pane.getDocument().getLength());
      for (final String t : texts) {
        cells.add(cellAt(pane, text.indexOf(t)));
      }
      pane.requestFocusInWindow();
      ((CaretExtended) pane.getCaret()).setCellSelection(cells);
      return null;
    });
  }

  /** Clicks the menu item after the caret's events have reached its filters. */
  private static void click(final EditorFixture editor, final String item) throws Exception {
    editor.onEdt(() -> {
      final JMenuItem menuItem = editor.find(item, JMenuItem.class);
      // A disabled item fails here under its own name rather than being clicked without effect.
      assertTrue(item, menuItem.isEnabled());
      menuItem.doClick();
      return null;
    });
  }

  private static void split(final EditorFixture editor, final int count, final boolean rows) throws Exception {
    later(() -> editor.find("Split Cell...", JMenuItem.class).doClick());
    final JDialog dialog = await("");
    // The split dialog's controls are found by component name: the count spinner, and the rows or
    // columns radio button.
    final JSpinner spinner = first(dialog, JSpinner.class, s -> "count".equals(s.getName()));
    final JRadioButton direction = first(dialog, JRadioButton.class, b -> (rows ? "rows" : "columns").equals(b.getName()));
    editor.onEdt(() -> {
      spinner.setValue(count);
      direction.setSelected(true);
      return null;
    });
    press(dialog, "OK");
    closed();
  }

  private static void setField(final JDialog dialog, final String name, final String value) throws Exception {
    // Takes the first text field in the dialog with that component name, then sets it on the event
    // thread.
    final JTextField field = first(dialog, JTextField.class, f -> name.equals(f.getName()));
    DialogUser.onEdt(() -> {
      field.setText(value);
      return null;
    });
  }

  private static void key(final EditorFixture editor, final int code, final char typed) throws Exception {
    final JEditorPane pane = editor.bean().getEditorPane();
    editor.onEdt(() -> {
      final long now = System.currentTimeMillis();
      pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, now, 0, code, typed));
      // KEY_TYPED carries VK_UNDEFINED as its key code, as AWT requires for typed events, while
      // pressed and released carry the real code.
      pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, typed));
      pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_RELEASED, now, 0, code, typed));
      return null;
    });
  }

  private static <T extends Component> T find(final Component root, final Class<T> type) {
    if (type.isInstance(root)) {
      return type.cast(root);
    }
    // A JMenu keeps its items in its popup, reached through getMenuComponents rather than
    // getComponents; the first match in depth-first order wins, and null means none.
    final Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
        : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
    for (final Component child : children) {
      final T found = find(child, type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
