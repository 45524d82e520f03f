package com.lorvoria.editlive.plugins.commenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.text.Document;

import org.junit.Test;

/** The comments plug-in, given in the config with the items it declares, which the config puts in its menu. */
public class CommentsTest {
  private static final String CONFIG = "<editorConfig><plugins><plugin load=\"background\"><advancedapis class=\""
      + CommentingPlugin.class.getName() + "\"/><menu><menuItem name=\"AddComment\"/><menuItem name=\"RemoveAllComments\"/>"
      + "</menu></plugin></plugins><menubar>"
      + "<menu name=\"lorvoria_toolsmenu\"><menuItem name=\"AddComment\"/><menuItem name=\"RemoveAllComments\"/></menu>"
      + "</menubar></editorConfig>";

  @Test
  public void aCommentOnASelectionShowsOnHoverAndRemoveAllTakesItOut() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>We meet on Friday at noon.</p></body></html>", CONFIG)) {
      final JTextPane pane = editor.bean().getEditorPane();
      final int friday = editor.onEdt(() -> text(pane).indexOf("Friday"));
      editor.onEdt(() -> {
        pane.select(friday, friday + 6);
        editor.find("Add Comment", JMenuItem.class).doClick();
        return null;
      });
      final String body = editor.bean().getBody().trim();
      assertTrue(body, body.matches("<p>We meet on <e-comment data=\".*\">Friday</e-comment> at noon\\.</p>"));

      editor.onEdt(() -> {
        pane.setCaretPosition(text(pane).indexOf("noon"));
        move(pane, text(pane).indexOf("noon") + 2);
        return null;
      });
      // The tooltip shown as the comment was added goes once the caret and the pointer leave it.
      assertEquals(Boolean.TRUE, await(editor, () -> tooltipShown(pane) == null ? Boolean.TRUE : null));
      editor.onEdt(() -> {
        move(pane, friday + 2);
        return null;
      });
      final String shown = await(editor, () -> tooltipShown(pane));
      assertTrue(shown, shown.startsWith(System.getProperty("user.name")));

      editor.onEdt(() -> {
        editor.find("Remove All Comments", JMenuItem.class).doClick();
        return null;
      });
      assertEquals("<p>We meet on Friday at noon.</p>", editor.bean().getBody().trim());
    }
  }

  private static String text(final JTextPane pane) throws Exception {
    final Document document = pane.getDocument();
    return document.getText(0, document.getLength());
  }

  /** The pointer moves over the character at the offset. */
  private static void move(final JTextPane pane, final int offset) throws Exception {
    final Rectangle at = pane.modelToView(offset);
    pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
        at.x + 1, at.y + at.height / 2, 0, false));
  }

  /** The header (author and time) of the comment tooltip shown over the editor, or null. */
  private static String tooltipShown(final JTextPane pane) {
    for (final Component child : pane.getComponents()) {
      if (child instanceof CommentTooltip && child.isVisible()) {
        final Container list = (Container) ((Container) child).getComponent(0);
        return ((JLabel) list.getComponent(0)).getText();
      }
    }
    return null;
  }

  /** Waits until the state read on the Swing thread is not null, up to 10 seconds. */
  private static <T> T await(final EditorFixture editor, final Callable<T> state) throws Exception {
    final long until = System.currentTimeMillis() + 10000;
    T value = editor.onEdt(state);
    while (value == null && System.currentTimeMillis() < until) {
      Thread.sleep(50);
      value = editor.onEdt(state);
    }
    return value;
  }
}
