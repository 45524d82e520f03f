/*
 * Exercises DocumentModifier removals, attribute changes and list outdents, along with the
 * operation manager that holds pending operations. Each case starts its own editor from a config
 * whose menu lists the trackchanges, acceptallchanges and rejectallchanges items. click finds a
 * menu item by the label Messages gives for a numeric key and clicks it on the Swing thread.
 * remove deletes the first occurrence of a word. Results are checked by reading the body back as
 * HTML.
 */
package com.lorvoria.editlive.java2.editor.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.editor.Messages;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.lists.ListHelper;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.util.Collections;

import javax.swing.JMenuItem;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;

import org.junit.Test;

/** Removals and formatting changes; tracked ones are switched on and settled through the Track Changes menu. */
public class TrackedChangesTest {
  private static final String CONFIG = "<editorConfig><menubar><menu name=\"lorvoria_trackchangesmenu\">"
      + "<menuItem name=\"trackchanges\"/><menuItem name=\"acceptallchanges\"/><menuItem name=\"rejectallchanges\"/>"
      + "</menu></menubar></editorConfig>";

  @Test
  public void aTrackedRemovalKeepsItsWordUntilAcceptedAndARejectedOneKeepsItForGood() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>One spared and one doomed word.</p></body></html>", CONFIG)) {
      final DocumentModifier modifier = editor.bean().getDocumentModifier();
      // After message 1524's item is clicked, the removal leaves the body unchanged and one
      // operation is recorded.
      click(editor, 1524);
      remove(editor, "spared ");
      assertEquals("<p>One spared and one doomed word.</p>", editor.bean().getBody().trim());
      assertEquals(1, modifier.getOperationManager().getOperations().size());

      // Clicking message 2404's item empties the operation list. The next removal is settled
      // through message 2403's item, after which the word is gone from the body.
      click(editor, 2404);
      assertTrue(modifier.getOperationManager().getOperations().isEmpty());
      remove(editor, "doomed ");
      click(editor, 2403);
      assertEquals("<p>One spared and one word.</p>", editor.bean().getBody().trim());
    }
  }

  @Test
  public void rejectingARemovedColourAfterTypingInItsRangePutsEachRunsOwnColourBack() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Red Blue Green</p></body></html>", CONFIG)) {
      final DocumentModifier modifier = editor.bean().getDocumentModifier();
      editor.onEdt(() -> {
        // The first 15 characters are enough to find "Red". The runs are [at, at+3) "Red", [at+3,
        // at+8) " Blue" and [at+8, at+14) " Green", which match the three spans expected later.
        final int at = editor.bean().getEditorPane().getText(0, 15).indexOf("Red");
        modifier.adjustCharacterAttributes(at, at + 3, colour("red"), Collections.emptyList());
        modifier.adjustCharacterAttributes(at + 3, at + 8, colour("blue"), Collections.emptyList());
        modifier.adjustCharacterAttributes(at + 8, at + 14, colour("green"), Collections.emptyList());
        return null;
      });
      click(editor, 1524);
      editor.onEdt(() -> {
        final int at = editor.bean().getEditorPane().getText(0, 15).indexOf("Red");
        // An empty set with COLOR in the removal collection takes the colour off all 14 characters
        // at once. "ally re" then goes in at at+2, between "Re" and "d", giving "Really red".
        modifier.adjustCharacterAttributes(at, at + 14, new SimpleAttributeSet(), Collections.singleton(CSS.Attribute.COLOR));
        modifier.insertString(at + 2, null, "ally re");
        return null;
      });
      assertEquals("<p>Really red Blue Green</p>", editor.bean().getBody().trim());
      click(editor, 2404);
      // Each run gets its own colour back rather than one colour for the whole range, and the
      // typed text goes too. The replaceAll drops line breaks, and the whitespace around them,
      // between spans in the written HTML.
      assertEquals("<p><span style=\"color: red;\">Red</span><span style=\"color: blue;\"> Blue</span>"
          + "<span style=\"color: green;\"> Green</span></p>", editor.bean().getBody().trim().replaceAll("\\s*\n\\s*", ""));
    }
  }

  @Test
  public void aRemovalFromInsideAParagraphThroughTheLastLineBreakKeepsTheTextBeforeIt() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Apples</p><p>Bananas</p><p>Cherries</p></body></html>", CONFIG)) {
      editor.onEdt(() -> {
        final LorvoriaEditorPane pane = editor.bean().getEditorPane();
        final int at = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("les");
        // getLength() + 1 reaches past the final line break that Swing documents keep after their
        // last character. What must survive is "App", the part of the first paragraph before
        // "les".
        editor.bean().getDocumentModifier().remove(at, pane.getDocument().getLength() + 1);
        return null;
      });
      assertEquals("<p>App</p>", editor.bean().getBody().trim());
    }
  }

  /**
   * A set holding one CSS color value, e.g. "red".
   */
  private static SimpleAttributeSet colour(final String value) {
    final SimpleAttributeSet colour = new SimpleAttributeSet();
    colour.addAttribute(CSS.Attribute.COLOR, value);
    return colour;
  }

  @Test
  public void aRejectedOutdentPutsTheItemsAfterTheOutdentedOneBackAtTheirLevel() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><ul><li>a<ul><li>b</li><li>c</li></ul></li></ul></body></html>", CONFIG)) {
      click(editor, 1524);
      editor.onEdt(() -> {
        final LorvoriaEditorPane pane = editor.bean().getEditorPane();
        // Places the caret just after "b", inside the nested item that outdentListItems moves up a
        // level. The first assert shows c then nested under b.
        pane.setCaretPosition(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("b") + 1);
        ListHelper.outdentListItems((app.editor.EditorPane) pane);
        return null;
      });
      assertEquals("<ul><li>a</li><li>b<ul><li>c</li></ul></li></ul>", editor.bean().getBody().replaceAll("\\s+", ""));
      click(editor, 2404);
      // After rejection, c is back as b's sibling under a, and b is nested again.
      assertEquals("<ul><li>a<ul><li>b</li><li>c</li></ul></li></ul>", editor.bean().getBody().replaceAll("\\s+", ""));
    }
  }

  /**
   * The numeric key goes through Messages.getMessage, so find matches whatever label that key has.
   */
  private static void click(final EditorFixture editor, final int message) throws Exception {
    editor.onEdt(() -> {
      editor.find(Messages.getMessage(message), JMenuItem.class).doClick();
      return null;
    });
  }

  /**
   * Only the first occurrence is removed, with end = start + word length; e.g. "spared " found at
   * 4 is removed from 4 to 11.
   */
  private static void remove(final EditorFixture editor, final String word) throws Exception {
    editor.onEdt(() -> {
      final LorvoriaEditorPane pane = editor.bean().getEditorPane();
      final int at = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word);
      editor.bean().getDocumentModifier().remove(at, at + word.length());
      return null;
    });
  }
}
