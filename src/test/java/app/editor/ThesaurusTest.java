/*
 * Covers the thesaurus in two ways. The first test starts the editor with a config whose thesaurus
 * points to a temporary jar, clicks the dialog item found under the menu titled by message 1440,
 * and expects message 1442 and no Thesaurus instance. The second builds a Thesaurus straight from
 * the same data, looks up the word at the caret in an editor pane, and replaces it as the dialog
 * would.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvoria.editlive.EditorFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The thesaurus: in the program its engine refuses the licence check, and the user is told it is
 * not there; the lookup and replacement after that check are tried with a dictionary made here.
 */
public class ThesaurusTest {
  /**
   * Each line gives a head word with its part of speech, then the synonyms, all separated by "|".
   */
  private static final String DATA = "error (noun)|mistake|fault\nmistake (noun)|error|blunder\n";
  private static final String DOCUMENT = "<html><body><p>That was an error.</p></body></html>";

  @Test
  public void theEngineRefusesItsLicenceCheckSoTheThesaurusIsReportedMissing() throws Exception {
    final File jar = File.createTempFile("thesaurus", ".jar");
    jar.deleteOnExit();
    // The try block closes the stream so the jar is complete before the editor reads it.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("thesaurus.cth"));
      out.write(DATA.getBytes(StandardCharsets.UTF_8));
    }
    // preload="false" leaves the thesaurus unloaded until the menu item is used.
    final String config = "<editorConfig><thesaurus jar=\"" + jar.toURI() + "\" preload=\"false\"/><menubar>"
        + "<menu name=\"lorvoria_toolsmenu\"><menuItem name=\"synonyms\"/></menu></menubar></editorConfig>";
    try (EditorFixture editor = EditorFixture.start(DOCUMENT, config)) {
      final JMenuItem item = editor.onEdt(() -> dialogItem(editor.bean()));
      // The click runs later on the event thread, so the test thread is free to poll for the
      // message it shows.
      SwingUtilities.invokeLater(item::doClick);
      assertEquals(Messages.getMessage(1442), shownMessage(editor));
      assertNull(Thesaurus.getInstance());
    }
  }

  @Test
  public void behindTheCheckTheWordAtTheCaretIsLookedUpAndReplacedWithoutItsFullStop() throws Exception {
    final SynonymDictionary dictionary = new SynonymDictionary();
    dictionary.addSources(new ThesaurusSource[] {
      new StreamThesaurusSource(new ByteArrayInputStream(DATA.getBytes(StandardCharsets.UTF_8)))});
    final Thesaurus thesaurus = new Thesaurus(dictionary);
    try (EditorFixture editor = EditorFixture.start(DOCUMENT, null)) {
      final EditorPane pane = editor.bean().getContext().getDocument();
      final List<String> found = editor.onEdt(() -> {
        // Puts the caret two characters into "error", inside the word.
        pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("error") + 2);
        final List<String> words = new ArrayList<String>();
        for (final Iterator<String> i = thesaurus.lookupWords(pane); i.hasNext();) {
          words.add(i.next());
        }
        // As the thesaurus dialog opens on the word at the caret, and then puts in the chosen word.
        new SelectWordAction().actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "selectwordaction"));
        new WordReplacer(pane).replace(new Synonym("mistake", true));
        return words;
      });
      // The synonyms come back as fault then mistake, not in the order of the data line.
      assertEquals(List.of("fault", "mistake"), found);
      // The full stop stays after the new word, and the article "an" is not changed.
      assertEquals("<p>That was an mistake.</p>", editor.bean().getBody().trim());
    }
  }

  /** The Thesaurus submenu's last item, which opens the dialog: the submenu is filled as it opens. */
  private static JMenuItem dialogItem(final Component root) {
    if (root instanceof JMenu && Messages.getMessage(1440).equals(((JMenu) root).getText())) {
      final JMenu menu = (JMenu) root;
      menu.setPopupMenuVisible(true);
      menu.setPopupMenuVisible(false);
      // The dialog item is the last component of the filled submenu.
      return (JMenuItem) menu.getMenuComponent(menu.getMenuComponentCount() - 1);
    }
    final Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
        : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
    for (final Component child : children) {
      final JMenuItem found = dialogItem(child);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The message of the option pane shown next, which is then closed. */
  private static String shownMessage(final EditorFixture editor) throws Exception {
    // Polls every 50 ms for up to 10 seconds.
    final long until = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < until) {
      final JOptionPane shown = editor.onEdt(() -> {
        for (final Window window : Window.getWindows()) {
          // Takes the first visible dialog whose content pane starts with a JOptionPane, and
          // disposes it before returning the pane, whose message can still be read.
          if (window instanceof JDialog && window.isVisible() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
            window.dispose();
            return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
          }
        }
        return null;
      });
      if (shown != null) {
        return String.valueOf(shown.getMessage());
      }
      Thread.sleep(50);
    }
    // No option pane appeared within the 10 seconds.
    throw new AssertionError("No message was shown");
  }
}
