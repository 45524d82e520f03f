/*
 * Drives real mouse and keyboard input through java.awt.Robot, so it needs a display that accepts
 * synthetic input. It checks that Control+Tab selects the top-level File menu, first from the
 * design view and then from the source view. shortcutTab clicks into a view, presses the chord and
 * reads the MenuSelectionManager's selected path. Between the two views, Escape must empty the
 * selection and hand focus back to the design pane, and event 30 is broadcast before the source
 * pane is tried.
 */
package com.lorvoria.editlive.java2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lorvoria.editlive.EditorFixture;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Shortcut+Tab in either view takes the keyboard to the menu bar (FocusKeyBindings, event 339). */
public class FocusKeysTest {
  @Rule public Timeout timeout = Timeout.seconds(60);

  @Test
  public void shortcutTabSelectsTheFirstMenuInBothViews() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Some text.</p></body></html>", null)) {
      final EditorPane pane = editor.bean().getEditorPanel().getEditorPane();
      final Robot robot = new Robot();
      assertEquals("File", shortcutTab(editor, robot, pane.textPane));
      // Escape leaves the menu and gives the keyboard back to the view.
      robot.keyPress(KeyEvent.VK_ESCAPE);
      robot.keyRelease(KeyEvent.VK_ESCAPE);
      robot.waitForIdle();
      // A selected path of length 0 means no menu is selected any more.
      assertEquals(0, editor.onEdt(() -> MenuSelectionManager.defaultManager().getSelectedPath().length).intValue());
      assertSame(pane.textPane, editor.onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));

      editor.onEdt(() -> {
        editor.bean().getEventBroadcaster().broadcastSimpleEvent(30);
        return null;
      });
      // Lets work the broadcast queued on the Swing thread finish before the source pane is
      // clicked.
      editor.onEdt(() -> null);
      assertEquals("File", shortcutTab(editor, robot, pane.sourcePane));
    }
  }

  /** Clicks into the view, presses shortcut+Tab and gives the text of the menu selected then. */
  private static String shortcutTab(final EditorFixture editor, final Robot robot, final JComponent view) throws Exception {
    final Point at = editor.onEdt(() -> view.getLocationOnScreen());
    // Clicks a point 40 px right and 10 px down from the view's top-left corner on screen, so the
    // view takes focus before the chord.
    robot.mouseMove(at.x + 40, at.y + 10);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
    // waitForIdle and then an empty Swing-thread round trip, so the focus change from the click is
    // done before any key goes down.
    editor.onEdt(() -> null);
    // The chord uses VK_CONTROL, so Control is pressed whatever the platform's menu shortcut key
    // is.
    robot.keyPress(KeyEvent.VK_CONTROL);
    robot.keyPress(KeyEvent.VK_TAB);
    robot.keyRelease(KeyEvent.VK_TAB);
    robot.keyRelease(KeyEvent.VK_CONTROL);
    robot.waitForIdle();
    return editor.onEdt(() -> {
      final MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
      // A path of two elements whose second is a JMenu means only a top-level menu is selected,
      // and its text is returned. Otherwise the path length is returned as text, e.g. "0" when
      // nothing is selected, so a failed assert shows how deep the selection went.
      return path.length == 2 && path[1] instanceof JMenu ? ((JMenu) path[1]).getText() : String.valueOf(path.length);
    });
  }
}
