package com.lorvoria.editlive.java2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import org.junit.Test;

/** The editing core as the program joins it: a page read, edited, undone and redone, written back. */
public class EditingCoreTest {
  private static final String PAGE = "<html><head><style>p.note { color: #ff0000; }</style></head><body>"
      + "<h1>Heading</h1>"
      + "<p class=\"note\">First <b>bold</b> words and a <a href=\"http://example.com/\">link</a>.</p>"
      + "<ul><li>one</li><li>two</li></ul>"
      + "<table border=\"1\"><tr><td>a1</td><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>"
      + "<p><img src=\"pic.png\" width=\"16\" height=\"16\"> <input type=\"text\" name=\"field\" value=\"v\"></p>"
      + "<p>Remove the word doomed here.</p>"
      + "</body></html>";

  @Test
  public void typedTextAndARemovedWordAreUndoneAndRedoneInTheWrittenHtml() throws Exception {
    try (EditorFixture editor = EditorFixture.start(PAGE, null)) {
      final LorvoriaEditorPane pane = editor.bean().getEditorPane();
      final DocumentModifier modifier = editor.bean().getDocumentModifier();
      final String original = editor.bean().getDocument();
      assertTrue(original, original.contains("p.note") && original.contains("<td>b2</td>") && original.contains("<img"));

      editor.onEdt(() -> {
        final int at = text(pane).indexOf("First");
        pane.setCaretPosition(at);
        modifier.insertString(at, pane.getInputAttributes(), "Typed ");
        return null;
      });
      // The user moves the caret: the typing is one undo step, the removal the next.
      editor.onEdt(() -> {
        final int word = text(pane).indexOf("doomed ");
        pane.setCaretPosition(word);
        modifier.remove(word, word + "doomed ".length());
        return null;
      });
      final String edited = editor.bean().getDocument();
      assertTrue(edited, edited.contains("Typed First") && edited.contains("the word here") && !edited.contains("doomed"));
      assertTrue(edited, edited.contains("p.note {") && edited.contains("color: #ff0000"));

      editMenu(editor, 3);
      final String undoneOnce = editor.bean().getDocument();
      assertTrue(undoneOnce, undoneOnce.contains("Typed First") && undoneOnce.contains("word doomed here"));
      editMenu(editor, 3);
      assertEquals(original, editor.bean().getDocument());
      editMenu(editor, 2);
      editMenu(editor, 2);
      assertEquals(edited, editor.bean().getDocument());
    }
  }

  /** The Edit menu's undo (3) or redo (2), through the editor's broadcaster. */
  private static void editMenu(final EditorFixture editor, final int command) throws Exception {
    editor.onEdt(() -> {
      editor.bean().getEventBroadcaster().broadcastSimpleEvent(command);
      return null;
    });
  }

  private static String text(final LorvoriaEditorPane pane) throws Exception {
    return pane.getDocument().getText(0, pane.getDocument().getLength());
  }
}
