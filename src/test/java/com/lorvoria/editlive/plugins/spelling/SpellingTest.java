/*
 * Drives a live editor through EditorFixture to test check-as-you-type spelling. marked reads, on
 * the event thread, the text under each wavy-line highlight. assertMarked polls that list until it
 * equals the expected one. choose places the pointer on a word, shows the pane's popup menu there
 * and clicks the named item. In the first test the order of calls matters: the suggestion clears
 * one mark, then Add to Dictionary clears the last.
 */
package com.lorvoria.editlive.plugins.spelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.Test;

/** Check as you type in the default config: marked words, a suggestion from the context menu, Add to Dictionary. */
public class SpellingTest {
  @Test
  public void misspeltWordsAreMarkedASuggestionReplacesOneAndAnAddedWordIsMarkedNoMore() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>A smal pond by the Quolbarn mill.</p></body></html>", null)) {
      // The dictionary loads in the background.
      assertMarked(editor, List.of("smal", "Quolbarn"));

      // The menu for a misspelt word must also offer Add to Dictionary; choose returns every
      // item's text, then clicks small.
      assertTrue(choose(editor, "smal", "small").contains("Add to Dictionary"));
      // Checks that the replacement reached the document's HTML, not just the painted view.
      assertEquals("<p>A small pond by the Quolbarn mill.</p>", editor.bean().getBody().trim());
      // Edited paragraphs are checked again once typing pauses.
      assertMarked(editor, List.of("Quolbarn"));

      choose(editor, "Quolbarn", "Add to Dictionary");
      assertMarked(editor, Collections.<String>emptyList());
    }
  }

  @Test
  public void aPossessiveOfARightWordIsNotMarkedInCapitalsToo() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>It's Mary's company's quikc fox. IT'S MARY'S BOOK.</p></body></html>", null)) {
      // Contractions and possessives of correct words, in lower case and in capitals, must stay
      // unmarked.
      assertMarked(editor, List.of("quikc"));
    }
  }

  /**
   * The comparison uses List.equals, so both the order and the count of the marks must match.
   */
  private static void assertMarked(final EditorFixture editor, final List<String> words) throws Exception {
    final long until = System.currentTimeMillis() + 20000;
    // Marking runs off the test thread, so this polls every 100 ms for up to 20 seconds; the
    // assert after the loop reports the last list seen.
    while (!marked(editor).equals(words) && System.currentTimeMillis() < until) {
      Thread.sleep(100);
    }
    assertEquals(words, marked(editor));
  }

  private static List<String> marked(final EditorFixture editor) throws Exception {
    return editor.onEdt(() -> {
      final JTextPane pane = editor.bean().getEditorPane();
      final List<String> words = new ArrayList<String>();
      for (final Highlighter.Highlight mark : pane.getHighlighter().getHighlights()) {
        // The misspelt words' painter: a wavy line under the word.
        if (mark.getPainter().getClass().getSimpleName().equals("WavyLinePainter")) {
          words.add(pane.getDocument().getText(mark.getStartOffset(), mark.getEndOffset() - mark.getStartOffset()));
        }
      }
      return words;
    });
  }

  /** Points at the word, opens the context menu there and clicks the item; gives the menu's items. */
  private static List<String> choose(final EditorFixture editor, final String word, final String item) throws Exception {
    final JTextPane pane = editor.bean().getEditorPane();
    // Asks for the view rectangle one offset past the word's start, which lies inside the word: a
    // word found at index 2 asks for offset 3.
    final Rectangle at = editor.onEdt(() -> pane.modelToView(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word) + 1));
    final Point screen = editor.onEdt(() -> {
      // Two pixels right of that rectangle's left edge and halfway down, so the point lies over
      // the word.
      final Point point = new Point(at.x + 2, at.y + at.height / 2);
      SwingUtilities.convertPointToScreen(point, pane);
      return point;
    });
    // Moves the real pointer onto the word and waits until queued events are handled before the
    // menu is read.
    final Robot robot = new Robot();
    robot.mouseMove(screen.x, screen.y);
    robot.waitForIdle();
    return editor.onEdt(() -> {
      final JPopupMenu menu = pane.getComponentPopupMenu();
      menu.show(pane, at.x + 2, at.y + at.height);
      final List<String> items = new ArrayList<String>();
      JMenuItem chosen = null;
      for (final Component child : menu.getComponents()) {
        if (child instanceof JMenuItem) {
          items.add(((JMenuItem) child).getText());
          // If several items match, the last one wins; if none does, chosen stays null and the
          // doClick below throws, failing the test.
          chosen = item.equals(((JMenuItem) child).getText()) ? (JMenuItem) child : chosen;
        }
      }
      // The menu is hidden before the item is clicked; doClick fires the item's action without the
      // menu on screen.
      menu.setVisible(false);
      chosen.doClick();
      return items;
    });
  }
}
