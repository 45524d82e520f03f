/*
 * Checks auto-linking in the default config by sending synthetic key events to the design view and
 * reading the body back. type sends the characters in one Swing-thread task; textOf and body read
 * the document text and the trimmed HTML. The second case selects a link from its end back to its
 * start, deletes it and moves the caret on, expecting only the surrounding text.
 */
package com.lorvoria.editlive.plugins.autolink;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.EditorFixture;

import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

import org.junit.Test;

/** Auto-link in the default config: a typed web or e-mail address becomes a link, whose href follows its text. */
public class AutoLinkTest {
  @Test
  public void typedAddressesBecomeLinksAndAnEditedLinkTakesItsNewAddressWhenTheCaretLeaves() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Notes</p></body></html>", null)) {
      final JTextPane pane = editor.bean().getEditorPane();
      // Starts just after "Notes" (its index + 5). The leading space keeps "see" a separate word,
      // and the newline starts a second paragraph.
      type(editor, pane, textOf(editor, pane).indexOf("Notes") + 5, " see www.example.org\nmail ann@example.com\tnow");
      assertEquals("<p>Notes see <a href=\"http://www.example.org\">www.example.org</a></p>\n"
          + "<p>mail <a href=\"mailto:ann@example.com\">ann@example.com</a>\tnow</p>", body(editor));

      type(editor, pane, textOf(editor, pane).indexOf("example.org"), "my");
      final int away = textOf(editor, pane).indexOf("now");
      editor.onEdt(() -> {
        pane.setCaretPosition(away);
        return null;
      });
      assertEquals("<p>Notes see <a href=\"http://www.myexample.org\">www.myexample.org</a></p>\n"
          + "<p>mail <a href=\"mailto:ann@example.com\">ann@example.com</a>\tnow</p>", body(editor));
    }
  }

  @Test
  public void aLinkSelectedBackToItsStartCanBeDeletedAndTheCaretMovedOn() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>see <a href=\"http://www.example.org\">www.example.org</a> now</p></body></html>", null)) {
      final JTextPane pane = editor.bean().getEditorPane();
      final int at = textOf(editor, pane).indexOf("www");
      editor.onEdt(() -> {
        // Setting and then moving the caret leaves the mark at the link's end and the dot at its
        // start, a selection made backwards.
        pane.setCaretPosition(at + "www.example.org".length());
        pane.moveCaretPosition(at);
        // Only a KEY_PRESSED is sent, since Delete acts through the component's key bindings on
        // press.
        pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        return null;
      });
      editor.onEdt(() -> {
        // After the deletion, at is the second of the two spaces, so at+2 falls inside "now".
        pane.setCaretPosition(at + 2);
        return null;
      });
      // Two spaces remain, the ones that stood before and after the link.
      assertEquals("<p>see  now</p>", body(editor));
    }
  }

  private static String textOf(final EditorFixture editor, final JTextPane pane) throws Exception {
    return editor.onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()));
  }

  private static String body(final EditorFixture editor) throws Exception {
    return editor.onEdt(() -> editor.bean().getBody().trim());
  }

  /** Types the text at the offset as the keyboard does: Enter and Tab are pressed, each character typed. */
  private static void type(final EditorFixture editor, final JTextPane pane, final int offset, final String text) throws Exception {
    editor.onEdt(() -> {
      pane.setCaretPosition(offset);
      for (final char c : text.toCharArray()) {
        // Enter and Tab also get a KEY_PRESSED with their key code, which the text component's
        // bindings act on. The KEY_TYPED below still follows for them too.
        if (c == '\n' || c == '\t') {
          pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
              c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_TAB, c));
        }
        // AWT requires VK_UNDEFINED as the key code of a KEY_TYPED event; the char carries the
        // text.
        pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
      }
      return null;
    });
  }
}
