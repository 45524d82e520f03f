package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Reports the table state at the caret: whether several cells are selected, so they can be merged
 * (event 376), and whether the cell at the caret is a header cell (377), each "true" or "false".
 */
public final class TableAction implements Action3 {
  public static final int CELLS_SELECTED = 376;
  public static final int HEADER_CELL = 377;

  @Override
  public Collection<TextEvent> events(final EditorPane pane) {
    final Caret caret = pane.getCaret();
    // Only an extended caret holds a cell selection; two or more cells count as several.
    final boolean cells = caret instanceof CaretExtended && ((CaretExtended) caret).getSelectedCells().size() > 1;
    final Element cell = ElementUtils.findCell(pane.getEditorDocument().getCharacterElement(pane.getSelectionStart()));
    // A caret outside any cell finds no cell and reports false.
    final boolean header = cell != null && ElementUtils.getTag(cell) == HTML.Tag.TH;
    // Both events are sent on every call, each as "true" or "false".
    return Arrays.asList(EventFactory.create(CELLS_SELECTED, String.valueOf(cells)),
        EventFactory.create(HEADER_CELL, String.valueOf(header)));
  }

  @Override
  public void finish() {
  }
}
