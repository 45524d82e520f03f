/*
 * Checks the Word Count checker's message before and after a word is removed. count clicks the
 * menu item off the Swing thread, polls the open windows for the option pane that appears, closes
 * it and returns its message text.
 */
package app.editor;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.EditorFixture;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Test;

/** Tools > Checkers > Word Count in the default config. */
public class WordCountTest {
  @Test
  public void theWordCountLeavesOutWordsRemovedUnderTracking() throws Exception {
    try (EditorFixture editor = EditorFixture.start(
        "<html><body><p>One two (three)</p><p>four,&nbsp;five six.</p></body></html>", null)) {
      // The page holds six words: One, two, three, four, five and six. They are split at spaces,
      // brackets, the comma, the non-breaking space and the full stop.
      assertEquals(Messages.getMessage(1834, "6"), count(editor));

      editor.onEdt(() -> {
        // The menu item with message 1524 is clicked before "two " is removed, so the removal
        // happens in whatever state that item sets.
        editor.find(Messages.getMessage(1524), JMenuItem.class).doClick();
        final Document document = editor.bean().getEditorPane().getDocument();
        final int two = document.getText(0, document.getLength()).indexOf("two ");
        // Passes the offset of "two " and that offset plus four, the length of "two ", which
        // leaves five words to count.
        editor.bean().getDocumentModifier().remove(two, two + 4);
        return null;
      });
      assertEquals(Messages.getMessage(1834, "5"), count(editor));
    }
  }

  /** Clicks Word Count and gives the message it shows, closing it. */
  private static String count(final EditorFixture editor) throws Exception {
    final JMenuItem item = editor.find(Messages.getMessage(1833), JMenuItem.class);
    // Queued rather than run through onEdt, because a dialog that blocks its caller would keep
    // invokeAndWait from returning.
    SwingUtilities.invokeLater(item::doClick);
    // Polls every 50 ms for up to ten seconds.
    final long until = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < until) {
      final JOptionPane shown = editor.onEdt(() -> {
        for (final Window window : Window.getWindows()) {
          // Only a showing dialog whose content pane begins with a JOptionPane counts. It is
          // disposed before its pane is returned, so the next count starts with no such dialog
          // open.
          if (window instanceof JDialog && window.isVisible() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
            final JOptionPane option = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
            window.dispose();
            return option;
          }
        }
        return null;
      });
      if (shown != null) {
        return String.valueOf(shown.getMessage());
      }
      Thread.sleep(50);
    }
    throw new AssertionError("No word count was shown");
  }
}
