/*
 * Edits one running editor through synthetic key events and menu clicks and compares the resulting
 * body with expected strings. Carets and selections are placed by finding text in the document's
 * plain text. Key events go straight to the design pane or the code view's source pane, and view
 * switches are made through the tab pane in the design pane's window. Every read and write of
 * Swing state goes through the fixture's onEdt. Helpers that are called inside such a task work on
 * components directly, since onEdt cannot nest.
 */
package com.lorvoria.editlive.java2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Typing and editing keys, the Edit menu, Find and the Design and Code views as the program joins
 * them: key events go to the design pane (its key listeners, keymap and the menu shortcuts), menu
 * items are clicked, the views are switched by their tabs. One editor serves every test; each
 * starts from the same page in the design view.
 */
public class EditingKeysTest {
  private static final String PAGE = "<html><head><title>t</title></head><body><p>The cat sat on the mat.</p>"
      + "<table border=\"1\"><tr><td>a cat</td><td>two</td></tr></table><p>end para</p><p>last words</p></body></html>";
  /**
   * The body as body() returns it for PAGE: every run of white space between tags becomes one
   * space.
   */
  private static final String BODY = "<p>The cat sat on the mat.</p> <table border=\"1\"> <tr> <td>a cat</td> <td>two</td> </tr>"
      + " </table> <p>end para</p> <p>last words</p>";
  private static final int CTRL = InputEvent.CTRL_DOWN_MASK;

  /**
   * Static so that the editor started once in startEditor serves every test. pane is the design
   * text pane, and outer holds the view mode and the code view's sourcePane.
   */
  private static EditorFixture editor;
  private static LorvoriaEditorPane pane;
  private static EditorPane outer;

  @BeforeClass
  public static void startEditor() throws Exception {
    editor = EditorFixture.start(PAGE, null);
    pane = editor.bean().getEditorPane();
    outer = editor.bean().getContext().getEditorPane();
  }

  @AfterClass
  public static void closeEditor() throws Exception {
    editor.close();
  }

  @Before
  public void samePageInDesign() throws Exception {
    // Switches to Design first, since a test can leave the Code view selected, then reloads the
    // page.
    view("Design");
    editor.onEdt(() -> {
      editor.bean().setDocument(PAGE);
      return null;
    });
    // Confirms the reload gave the known body before the test edits it.
    assertEquals(BODY, body());
  }

  @Test
  public void typingBackspaceAndDeleteEditAtTheCaret() throws Exception {
    // With the caret before "sat", typing "big " gives "The cat big sat". Backspace takes the
    // space and two Deletes take "sa", which leaves "bigt".
    caret("sat", 0);
    type("big ");
    key(KeyEvent.VK_BACK_SPACE, 0);
    key(KeyEvent.VK_DELETE, 0);
    key(KeyEvent.VK_DELETE, 0);
    assertTrue(body(), body().startsWith("<p>The cat bigt on the mat.</p>"));
  }

  @Test
  public void backspaceAndDeleteTakeASurrogatePairWholeAndLeaveANonEditableSpan() throws Exception {
    editor.onEdt(() -> {
      // The emoji is a surrogate pair, two chars in the document, followed by a span that cannot
      // be edited.
      editor.bean().setBody("<p>ab\ud83d\ude00cd <span contenteditable=\"false\">locked</span> end</p>");
      return null;
    });
    caret("cd", 0);
    // Backspace before "cd" removes both halves of the pair, giving "abcd". Delete before "b" then
    // gives "acd".
    key(KeyEvent.VK_BACK_SPACE, 0);
    caret("b", 0);
    key(KeyEvent.VK_DELETE, 0);
    caret(" end", 0);
    // Backspace just after the span and Delete at the start of its text must both leave "locked"
    // as it is.
    key(KeyEvent.VK_BACK_SPACE, 0);
    caret("locked", 0);
    key(KeyEvent.VK_DELETE, 0);
    assertEquals("<p>acd <span contenteditable=\"false\">locked</span> end</p>", body());
  }

  @Test
  public void backspaceAndDeleteWithOrWithoutCtrlDoNotCrossATableEdge() throws Exception {
    // Each case gives a text to find, an offset past its start, a key and modifiers. Every case
    // puts the caret at a table edge, so the body must stay BODY.
    final Object[][] cases = {
        {"mat.", 4, KeyEvent.VK_DELETE, 0}, // the end of the paragraph before the table
        {"a cat", 5, KeyEvent.VK_DELETE, 0}, // the end of a cell
        {"two", 0, KeyEvent.VK_BACK_SPACE, 0}, // the start of a cell
        {"end para", 0, KeyEvent.VK_BACK_SPACE, 0}, // the start of the paragraph after the table
        {"a cat", 5, KeyEvent.VK_DELETE, CTRL},
        {"two", 0, KeyEvent.VK_BACK_SPACE, CTRL},
        {"two", 3, KeyEvent.VK_DELETE, CTRL}, // the end of the last cell
        {"end para", 0, KeyEvent.VK_BACK_SPACE, CTRL},
        {"mat.", 4, KeyEvent.VK_DELETE, CTRL},
    };
    for (final Object[] c : cases) {
      caret((String) c[0], (Integer) c[1]);
      key((Integer) c[2], (Integer) c[3]);
      // The message names the key, the modifiers and the caret position, so a failing case can be
      // told apart from the others.
      assertEquals(KeyEvent.getKeyText((Integer) c[2]) + " " + c[3] + " at " + c[0] + "+" + c[1], BODY, body());
    }
  }

  @Test
  public void ctrlBackspaceAndCtrlDeleteRemoveAWordAndJoinParagraphsOutsideTables() throws Exception {
    caret("The cat", 0);
    // At the very start of the body there is nothing before the caret to remove, and the head must
    // survive too.
    key(KeyEvent.VK_BACK_SPACE, CTRL);
    assertTrue("the head stays", editor.onEdt(pane::getText).contains("<title>t</title>"));
    caret(" sat", 0);
    // Ctrl+Backspace before " sat" takes "cat", and Ctrl+Delete before "on the" then takes "on ".
    key(KeyEvent.VK_BACK_SPACE, CTRL);
    caret("on the", 0);
    key(KeyEvent.VK_DELETE, CTRL);
    caret("last", 0);
    // At the start of "last words" it joins that paragraph to "end para" and takes "para", giving
    // "end last words".
    key(KeyEvent.VK_BACK_SPACE, CTRL);
    assertTrue(body(), body().startsWith("<p>The sat the mat.</p>"));
    assertTrue(body(), body().endsWith("</table> <p>end last words</p>"));
  }

  @Test
  public void backspaceCtrlBackspaceAndCtrlDeleteJoinAHeadingAndAParagraphOnScreenToo() throws Exception {
    editor.onEdt(() -> {
      editor.bean().setBody("<h2>One</h2><p>After one</p><h3>Part two</h3><p>After two</p><h4>Three</h4><p>After three</p>");
      return null;
    });
    caret("After one", 0);
    // Backspace at the start of a paragraph joins it into the heading before it, giving "OneAfter
    // one".
    key(KeyEvent.VK_BACK_SPACE, 0);
    caret("After two", 0);
    // With Ctrl, the word before the caret goes as well, so "two" is dropped, giving "Part After
    // two".
    key(KeyEvent.VK_BACK_SPACE, CTRL);
    caret("Three", 5);
    // Ctrl+Delete at the end of "Three" joins the next paragraph and takes "After", giving
    // "Threethree".
    key(KeyEvent.VK_DELETE, CTRL);
    assertEquals("<h2>OneAfter one</h2> <h3>Part After two</h3> <h4>Threethree</h4>", body());
    // The screen draws the three blocks and no more: the body's view has a view for each.
    assertEquals(3, (int) editor.onEdt(() -> {
      // The root view's first child is the html element's view, and its last child is the body's.
      // The body must have exactly three child views.
      final View html = pane.getUI().getRootView(pane).getView(0);
      return html.getView(html.getViewCount() - 1).getViewCount();
    }));
  }

  @Test
  public void homeAndEndInATableCellKeepToTheCell() throws Exception {
    caret("a cat", 1);
    // End goes to the end of the "a cat" cell, so X lands after "cat". Home from inside "two" then
    // lands at the start of that cell.
    key(KeyEvent.VK_END, 0);
    type("X");
    caret("two", 2);
    key(KeyEvent.VK_HOME, 0);
    type("Y");
    assertEquals(BODY.replace("a cat", "a catX").replace("two", "Ytwo"), body());
  }

  @Test
  public void undoAndRedoFromTheMenuAndTheKeysFollowTheUndoState() throws Exception {
    final JMenuItem undo = editor.find("Undo", JMenuItem.class);
    final JMenuItem redo = editor.find("Redo", JMenuItem.class);
    // Loading a document leaves nothing to undo.
    assertFalse("nothing to undo after loading", undo.isEnabled());
    caret("cat", 0);
    type("black ");
    final String typed = body();
    assertTrue(undo.isEnabled());
    assertFalse(redo.isEnabled());
    // click asserts each item is enabled before clicking it.
    click(undo);
    assertEquals(BODY, body());
    assertTrue(redo.isEnabled());
    click(redo);
    assertEquals(typed, body());
    // Ctrl+Z and Ctrl+Y must act like the Undo and Redo items.
    key(KeyEvent.VK_Z, CTRL);
    assertEquals(BODY, body());
    key(KeyEvent.VK_Y, CTRL);
    assertEquals(typed, body());
  }

  @Test
  public void aWordCutOrCopiedInsideAParagraphIsPastedIntoTheParagraphAtTheCaret() throws Exception {
    // Cuts the first "cat" and pastes it before "para". It then copies "sat on" and pastes it at
    // the start of the "two" cell, matching the expected body.
    select("cat", 3);
    click(editor.find("Cut", JMenuItem.class));
    caret("para", 0);
    key(KeyEvent.VK_V, CTRL);
    select("sat on", 6);
    key(KeyEvent.VK_C, CTRL);
    caret("two", 0);
    click(editor.find("Paste", JMenuItem.class));
    assertEquals("<p>The sat on the mat.</p> <table border=\"1\"> <tr> <td>a cat</td> <td>sat ontwo</td> </tr>"
        + " </table> <p>end catpara</p> <p>last words</p>", body());
  }

  @Test
  public void selectAllFromTheMenuOrTheKeySelectsTheBodyThatTypingReplaces() throws Exception {
    // The selected text separates paragraphs and table cells with newlines.
    final String text = "The cat sat on the mat.\na cat\ntwo\nend para\nlast words";
    caret("sat", 0);
    click(editor.find("Select All", JMenuItem.class));
    assertEquals(text, editor.onEdt(pane::getSelectedText));
    caret("sat", 0);
    key(KeyEvent.VK_A, CTRL);
    assertEquals(text, editor.onEdt(pane::getSelectedText));
    // Typing over the whole selection leaves a single paragraph.
    type("new");
    assertEquals("<p>new</p>", body());
  }

  @Test
  public void findSelectsTheNextMatchAfterTheCaretEachTime() throws Exception {
    caret("The", 0);
    // Queued because the Find prompt is a dialog that blocks the click until it is answered.
    SwingUtilities.invokeLater(() -> editor.find("Find", JMenuItem.class).doClick());
    answer("cat");
    // With the caret before "The", the first match after it is the "cat" of the first paragraph.
    assertEquals(offset("cat"), (int) editor.onEdt(pane::getSelectionStart));
    assertEquals("cat", editor.onEdt(pane::getSelectedText));
    // Ctrl+F is sent from a queued task because the prompt it opens blocks. answer(null) keeps the
    // text the prompt already shows.
    SwingUtilities.invokeLater(() -> key(pane, KeyEvent.VK_F, CTRL));
    answer(null);
    // The next match is the "cat" inside "a cat", two characters into that text.
    assertEquals(offset("a cat") + 2, (int) editor.onEdt(pane::getSelectionStart));
    assertEquals("cat", editor.onEdt(pane::getSelectedText));
    // No match after the last: the selection stays.
    SwingUtilities.invokeLater(() -> key(pane, KeyEvent.VK_F, CTRL));
    answer(null);
    assertEquals(offset("a cat") + 2, (int) editor.onEdt(pane::getSelectionStart));
  }

  @Test
  public void htmlEditedInTheCodeViewShowsInTheDesignView() throws Exception {
    view("Code");
    assertEquals(EditorMode.CODE, outer.getEditorMode());
    // sourcePane is the Code view's text component, and key events go to it directly.
    final JTextComponent code = outer.sourcePane;
    final String source = editor.onEdt(code::getText);
    assertTrue(source, source.contains("<p>The cat sat on the mat.</p>"));
    editor.onEdt(() -> {
      // The caret goes before the first "</p>" in the source, at the end of the first paragraph's
      // text.
      code.setCaretPosition(source.indexOf("</p>"));
      return null;
    });
    type(code, " <i>more</i>");
    view("Design");
    assertEquals(EditorMode.DESIGN, outer.getEditorMode());
    assertTrue(body(), body().startsWith("<p>The cat sat on the mat. <i>more</i></p>"));
    assertTrue(editor.onEdt(pane::getText).contains("<i>more</i>"));
  }

  @Test
  public void cutCopyAndPasteFromTheEditMenuFollowTheCodeViewsSelection() throws Exception {
    view("Code");
    final JTextComponent code = outer.sourcePane;
    final JMenuItem cut = editor.find("Cut", JMenuItem.class);
    final String source = editor.onEdt(code::getText);
    // With no text selected in the code view, Cut is disabled.
    assertFalse("no code text selected", editor.onEdt(cut::isEnabled));
    editor.onEdt(() -> {
      // Selects the four characters "cat " in the source.
      code.select(source.indexOf("cat "), source.indexOf("cat ") + 4);
      return null;
    });
    assertTrue(editor.onEdt(editor.find("Copy", JMenuItem.class)::isEnabled));
    click(cut);
    editor.onEdt(() -> {
      code.setCaretPosition(code.getText().indexOf("mat."));
      return null;
    });
    click(editor.find("Paste", JMenuItem.class));
    // Cutting "cat " and pasting it before "mat." gives "The sat on the cat mat.".
    assertTrue(editor.onEdt(code::getText), editor.onEdt(code::getText).contains("<p>The sat on the cat mat.</p>"));
  }

  @Test
  public void textTypedAfterTheEndOfHtmlInTheCodeViewStillLetsTheDesignViewShow() throws Exception {
    view("Code");
    final JTextComponent code = outer.sourcePane;
    editor.onEdt(() -> {
      code.setCaretPosition(code.getDocument().getLength());
      return null;
    });
    // The text typed after the closing html tag must not stop the Design view from showing the
    // document, and the body stays BODY.
    type(code, "tail");
    view("Design");
    assertEquals(EditorMode.DESIGN, outer.getEditorMode());
    assertEquals(BODY, body());
  }

  // ---- the user's part

  private static void type(final String text) throws Exception {
    type(pane, text);
  }

  private static void type(final JTextComponent target, final String text) throws Exception {
    editor.onEdt(() -> {
      // One KEY_TYPED event per char, with no key code, as the pane receives typed characters.
      for (final char c : text.toCharArray()) {
        target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
      }
      return null;
    });
  }

  private static void key(final int code, final int modifiers) throws Exception {
    editor.onEdt(() -> {
      key(pane, code, modifiers);
      return null;
    });
  }

  private static void key(final Component target, final int code, final int modifiers) {
    // Pressed and released without a KEY_TYPED event, so a shortcut such as Ctrl+V acts without
    // inserting a character. It must run on the Swing thread.
    target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
  }

  private static void click(final JMenuItem item) throws Exception {
    editor.onEdt(() -> {
      assertTrue(item.getText() + " enabled", item.isEnabled());
      item.doClick();
      return null;
    });
  }

  private static void caret(final String before, final int plus) throws Exception {
    // Computed before the task is queued, since offset itself calls onEdt and invokeAndWait cannot
    // be called from the Swing thread.
    final int at = offset(before) + plus;
    editor.onEdt(() -> {
      pane.setCaretPosition(at);
      return null;
    });
  }

  private static void select(final String start, final int length) throws Exception {
    final int at = offset(start);
    editor.onEdt(() -> {
      pane.select(at, at + length);
      return null;
    });
  }

  /** Clicks the tab of the view and waits for the switch. */
  private static void view(final String tab) throws Exception {
    editor.onEdt(() -> {
      // The tabs are looked up again from the design pane's window on each switch.
      final JTabbedPane tabs = tabs(SwingUtilities.getWindowAncestor(pane));
      tabs.setSelectedIndex(tabs.indexOfTab(tab));
      return null;
    });
    // Three empty round trips let the work queued by the switch, and whatever that work queues,
    // run before the test goes on.
    for (int i = 0; i < 3; i++) {
      editor.onEdt(() -> null);
    }
  }

  private static JTabbedPane tabs(final Container root) {
    for (final Component child : root.getComponents()) {
      // The wanted tab pane is the one that has a Code tab.
      if (child instanceof JTabbedPane && ((JTabbedPane) child).indexOfTab("Code") >= 0) {
        return (JTabbedPane) child;
      }
      final JTabbedPane found = child instanceof Container ? tabs((Container) child) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Answers the prompt that opens: types the text (null: keeps what it shows) and presses OK. */
  private static void answer(final String text) throws Exception {
    JDialog dialog = null;
    // Tries up to 100 times, 50 ms apart; each pass keeps the last showing dialog in the window
    // list.
    for (int i = 0; i < 100 && dialog == null; i++) {
      Thread.sleep(50);
      for (final Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          dialog = (JDialog) window;
        }
      }
    }
    assertNotNull("the Find prompt", dialog);
    final JDialog prompt = dialog;
    editor.onEdt(() -> {
      if (text != null) {
        // With no text given, the field is left alone, so the prompt keeps the search it shows.
        find(prompt, JTextField.class, null).setText(text);
      }
      // The OK button is matched by the look and feel's own OK text.
      find(prompt, JButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
      return null;
    });
    // Lets the search started by OK finish before the caller reads the selection.
    editor.onEdt(() -> null);
  }

  private static <T extends Component> T find(final Container root, final Class<T> type, final String text) {
    for (final Component child : root.getComponents()) {
      // With text null, any component of the type matches; otherwise the child's button text must
      // equal the text.
      if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
        return type.cast(child);
      }
      final T found = child instanceof Container ? find((Container) child, type, text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static int offset(final String text) throws Exception {
    // Offsets are into the document's plain text, not its HTML, and refer to the first occurrence.
    return editor.onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text));
  }

  /** The body of the HTML the page gets (what Launcher prints), its white space runs as one space. */
  private static String body() throws Exception {
    return editor.onEdt(() -> editor.bean().getBody().replaceAll("\\s+", " ").trim());
  }
}
