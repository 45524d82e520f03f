package app.editor;

import com.lorvoria.editlive.EditorFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/** What the formatting tests do in the editor's window as a user would: select text, press keys, pick items. */
final class FormattingUi {
  final EditorFixture editor;
  final EditorPane pane;

  FormattingUi(final EditorFixture editor) {
    this.editor = editor;
    this.pane = editor.bean().getContext().getDocument();
  }

  <T> T onEdt(final Callable<T> work) throws Exception {
    return editor.onEdt(work);
  }

  /** A new page with this body; the caret at its start. */
  void load(final String body) throws Exception {
    onEdt(() -> {
      editor.bean().setBody(body);
      pane.setCaretPosition(1);
      return null;
    });
  }

  String body() throws Exception {
    // Drops line breaks with the blanks around them, so the body compares without the writer's
    // layout: "<p>\n  x</p>" becomes "<p>x</p>".
    return onEdt(() -> editor.bean().getBody().replaceAll("\\s*\n\\s*", ""));
  }

  /** Selects the first occurrence of the text, from its start to its end. */
  void select(final String text) throws Exception {
    onEdt(() -> {
      final int at = offsetOf(text);
      pane.setCaretPosition(at);
      // moveCaretPosition keeps the mark at the start, so the selection runs from start to end
      // with the caret at the end.
      pane.moveCaretPosition(at + text.length());
      return null;
    });
  }

  /** Puts the caret after the first occurrence of the text. */
  void caretAfter(final String text) throws Exception {
    onEdt(() -> {
      pane.setCaretPosition(offsetOf(text) + text.length());
      return null;
    });
  }

  private int offsetOf(final String text) throws BadLocationException {
    final int at = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text);
    // A missing text fails here, not later as a bad caret position.
    if (at < 0) {
      throw new AssertionError("No " + text + " in the document");
    }
    return at;
  }

  /** Presses the key with the menu shortcut (Ctrl) in the design pane. */
  void shortcut(final int keyCode) throws Exception {
    onEdt(() -> {
      // Always Ctrl, not the platform's menu modifier.
      pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
          keyCode, KeyEvent.CHAR_UNDEFINED));
      return null;
    });
  }

  /** Types the text into the design pane, as the keyboard does. */
  void type(final String text) throws Exception {
    onEdt(() -> {
      for (final char c : text.toCharArray()) {
        // KEY_TYPED carries the character with VK_UNDEFINED, one event per character.
        pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
      }
      return null;
    });
  }

  /** The toolbar button of the action with this name. */
  AbstractButton button(final String name) {
    final AbstractButton button = editor.find(name, AbstractButton.class);
    if (button == null) {
      throw new AssertionError("No button " + name);
    }
    return button;
  }

  /** Clicks the component later, for a click that opens a modal dialog. */
  void clickLater(final AbstractButton button) {
    // Returns at once, so a modal dialog the click opens does not block the caller.
    SwingUtilities.invokeLater(button::doClick);
  }

  /** The drop-down of the format toolbar at this place: 0 style, 1 font face, 2 font size. */
  JComboBox<?> combo(final int index) throws Exception {
    return onEdt(() -> {
      final List<JComboBox<?>> combos = new ArrayList<JComboBox<?>>();
      // Only showing drop-downs, in component-tree order; an index past the last throws.
      for (final Component c : all(SwingUtilities.getWindowAncestor(pane))) {
        if (c instanceof JComboBox && c.isShowing()) {
          combos.add((JComboBox<?>) c);
        }
      }
      return combos.get(index);
    });
  }

  /** Picks the item of the drop-down shown with this name. */
  void choose(final JComboBox<?> combo, final String name) throws Exception {
    onEdt(() -> {
      for (int i = 0; i < combo.getItemCount(); i++) {
        // Compared by the item's string, which is the name it shows.
        if (name.equals(String.valueOf(combo.getItemAt(i)))) {
          combo.setSelectedItem(combo.getItemAt(i));
          return null;
        }
      }
      throw new AssertionError("No item " + name);
    });
  }

  /** The name of the item a drop-down shows, or null. */
  String shown(final JComboBox<?> combo) throws Exception {
    return onEdt(() -> combo.getSelectedItem() == null ? null : combo.getSelectedItem().toString());
  }

  /** The showing menu item (in a menu, popup or dialog) with this text, or null. */
  <T extends Component> T showing(final String text, final Class<T> type) throws Exception {
    return onEdt(() -> {
      for (final Window window : Window.getWindows()) {
        if (window.isShowing()) {
          for (final Component c : all(window)) {
            // Only buttons are matched by their text; any other showing component of the type
            // matches whatever the text.
            if (type.isInstance(c) && c.isShowing() && (!(c instanceof AbstractButton) || text.equals(((AbstractButton) c).getText()))) {
              return type.cast(c);
            }
          }
        }
      }
      return null;
    });
  }

  /** Waits for the showing component. */
  <T extends Component> T await(final String text, final Class<T> type) throws Exception {
    // 100 tries 50 ms apart: up to 5 s.
    for (int i = 0; i < 100; i++) {
      final T found = showing(text, type);
      if (found != null) {
        return found;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("No " + text + " shown");
  }

  static List<Component> all(final Container root) {
    final List<Component> found = new ArrayList<Component>();
    // A JMenu keeps its items in its popup, not as children, so getMenuComponents is what reaches
    // them.
    for (final Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
      found.add(c);
      if (c instanceof Container) {
        found.addAll(all((Container) c));
      }
    }
    return found;
  }

  /** Clicks the item of this text, shown or in a menu of the window. */
  void clickItem(final String text) throws Exception {
    final JMenuItem item = await(text, JMenuItem.class);
    onEdt(() -> {
      item.doClick();
      return null;
    });
  }
}
