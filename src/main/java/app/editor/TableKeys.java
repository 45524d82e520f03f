package app.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;


/**
 * The design pane's keys in tables: Tab and Shift+Tab go to the next or previous cell (Tab in the
 * last cell adds a row), and Backspace and Delete keep to the cell (TableKeyHandler).
 */
public final class TableKeys extends KeyAdapter {
  private final EditorPane pane;
  private final EditorEventSource events;
  private final TableKeyHandler keyHandler;
  /** Set while the character of a Tab taken here is still to come. */
  private boolean tabTaken;

  private TableKeys(final EditorPane pane, final EditorEventSource events) {
    this.pane = pane;
    this.events = events;
    // the selected cells keep their place and lose their content
    this.keyHandler = new TableKeyHandler(SelectionDeleter.CLEAR_CELLS, pane);
  }

  /** Listens to the pane's keys before its key bindings do. */
  public static void install(final EditorPane pane, final EditorEventSource events) {
    pane.addKeyListener(new TableKeys(pane, events));
  }

  @Override
  public void keyPressed(final KeyEvent e) {
    // Reset on every press, so the typed Tab after a press not taken here still reaches the pane.
    tabTaken = false;
    if (!pane.isEditable() || e.isAltDown() || e.isMetaDown()) {
      return;
    }
    // shortcut+Tab moves the focus on (FocusKeyBindings); shortcut+Backspace/Delete (a word) keep
    // to the cell too
    if (e.getKeyCode() == KeyEvent.VK_TAB && !e.isControlDown()) {
      if (HtmlAttributes.isTableAt(pane.getEditorDocument(), pane.getCaretPosition())) {
        HtmlAttributes.handleTabNavigation(events, e);
        e.consume();
        tabTaken = true;
      }
    } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
      keyHandler.handleKey(e);
    }
  }

  @Override
  public void keyTyped(final KeyEvent e) {
    // Consuming the press does not stop the KEY_TYPED event that follows it; without this the Tab
    // used to move between cells would also insert a tab character.
    if (tabTaken && e.getKeyChar() == '\t') {
      e.consume();
    }
  }
}
