/*
 * Runs list editing in one editor window that every test shares: it is started once before the
 * class and closed after it. Each test starts by loading its own body through FormattingUi, so
 * none depends on what another test left behind. Actions come from toolbar buttons clicked on the
 * EDT, raw key presses sent to the pane, menus and dialogs. Results are checked against the body's
 * HTML, the buttons' selected state, or the pixels the pane paints.
 */
package app.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Bulleted and numbered lists as a user makes them in the editor's window: the list buttons and
 * their style pop-ups, Enter in an item, indent and outdent of items, delete at a list's end and of
 * selected items, List Properties, and the markers drawn.
 */
public class ListsTest {
  /**
   * Fails any test that runs past 60 seconds.
   */
  @Rule
  public final Timeout timeout = Timeout.seconds(60);

  /**
   * Shared by every test, which is why each test reloads the body before it acts.
   */
  private static EditorFixture editor;
  private static FormattingUi ui;

  @BeforeClass
  public static void startEditor() throws Exception {
    editor = EditorFixture.start("<html><body><p>x</p></body></html>", null);
    ui = new FormattingUi(editor);
  }

  @AfterClass
  public static void closeEditor() throws Exception {
    editor.close();
  }

  private static void click(final String name) throws Exception {
    ui.onEdt(() -> {
      ui.button(name).doClick();
      return null;
    });
  }

  /** The toolbar buttons with this tool tip: a split button's main part, then its arrow. */
  private static List<AbstractButton> buttons(final String tip) throws Exception {
    return ui.onEdt(() -> {
      final List<AbstractButton> found = new ArrayList<AbstractButton>();
      for (final Component c : FormattingUi.all(editor.bean().getEditorPanel())) {
        // Only showing buttons count, and a split button yields two here: its main part, then its
        // arrow.
        if (c instanceof AbstractButton && c.isShowing() && tip.equals(((AbstractButton) c).getToolTipText())) {
          found.add((AbstractButton) c);
        }
      }
      return found;
    });
  }

  /** Whether the button with this tool tip shows pressed, once the caret's state has come round (up to 5 s). */
  private static boolean pressed(final String tip) throws Exception {
    // Polls the first matching button up to 100 times, 50 ms apart. It returns the final state
    // either way, so false means it never showed pressed in about 5 s.
    for (int i = 0; i < 100 && !buttons(tip).get(0).isSelected(); i++) {
      Thread.sleep(50);
    }
    return buttons(tip).get(0).isSelected();
  }

  private static void key(final int code) throws Exception {
    ui.onEdt(() -> {
      // Sends only KEY_PRESSED, with CHAR_UNDEFINED, so the key acts through the pane's key
      // bindings and no character is typed.
      ui.pane.dispatchEvent(new KeyEvent(ui.pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
      return null;
    });
  }

  @Test
  public void theListButtonsMakeTheSelectedParagraphsOneListPickItsStyleAndShowTheListAtTheCaret() throws Exception {
    ui.load("<p>Apples</p><p>Bananas</p><p>Cherries</p>");
    // A selection across all three paragraphs, so the one click must turn them into a single list,
    // not three.
    ui.select("Apples\nBananas\nCherries");
    click("Bulleted List");
    assertEquals("<ul><li>Apples</li><li>Bananas</li><li>Cherries</li></ul>", ui.body());
    ui.caretAfter("Ban");
    assertTrue(pressed("Bulleted List"));
    assertFalse(buttons("Numbered List").get(0).isSelected());
    final List<AbstractButton> numbered = buttons("Numbered List");
    ui.onEdt(() -> {
      // The last button with this tip is the split button's arrow, which opens the style pop-up
      // used below.
      numbered.get(numbered.size() - 1).doClick();
      return null;
    });
    ui.clickItem("I, II, III");
    assertEquals("<ol style=\"list-style-type: upper-roman;\"><li>Apples</li><li>Bananas</li><li>Cherries</li></ol>", ui.body());
    assertTrue(pressed("Numbered List"));
  }

  @Test
  public void theListButtonOnItsOwnKindOfListTurnsTheItemBackIntoAParagraphAlsoAtTheEndOfThePageAndTheCaretStays() throws Exception {
    ui.load("<p>Intro</p><ol><li>first</li><li>last</li></ol>");
    ui.caretAfter("la");
    // The caret sits inside the last item, at the end of the page. After the click, "laXst" shows
    // the caret kept its place within the text.
    click("Numbered List");
    ui.type("X");
    assertEquals("<p>Intro</p><ol><li>first</li></ol><p>laXst</p>", ui.body());
  }

  @Test
  public void indentNestsTheItemInTheOneBeforeAndOutdentTakesItBackOutAsItWas() throws Exception {
    ui.load("<ul><li>a</li><li>b</li><li>c</li></ul>");
    ui.caretAfter("b");
    click("Increase Indent");
    assertEquals("<ul><li>a<ul><li>b</li></ul></li><li>c</li></ul>", ui.body());
    click("Decrease Indent");
    assertEquals("<ul><li>a</li><li>b</li><li>c</li></ul>", ui.body());
  }

  @Test
  public void deletingTheLineBreakAfterTheLastItemJoinsTheNextParagraphToItAndBackspaceAtThePageStartKeepsTheList() throws Exception {
    ui.load("<ul><li>a</li><li>b</li></ul><p>after</p>");
    ui.caretAfter("\na");
    // caretAfter lands after the first item's "a"; one step back puts the caret at the start of
    // the page, so Backspace there must leave the list unchanged.
    ui.onEdt(() -> {
      ui.pane.setCaretPosition(ui.pane.getCaretPosition() - 1);
      return null;
    });
    key(KeyEvent.VK_BACK_SPACE);
    assertEquals("<ul><li>a</li><li>b</li></ul><p>after</p>", ui.body());
    // The caret sits just after the newline that follows "b", at the start of "after", so
    // Backspace joins that paragraph onto the last item.
    ui.caretAfter("b\n");
    key(KeyEvent.VK_BACK_SPACE);
    assertEquals("<ul><li>a</li><li>bafter</li></ul>", ui.body());
    ui.load("<ul><li>a</li><li>b</li></ul><p>after</p>");
    ui.caretAfter("b");
    // Delete at the end of the last item does the same join from the other side.
    key(KeyEvent.VK_DELETE);
    assertEquals("<ul><li>a</li><li>bafter</li></ul>", ui.body());
  }

  @Test
  public void enterSplitsTheItemInTwoItemsAsItSplitsAParagraphAlsoAtThePageEndAndUndoJoinsThem() throws Exception {
    ui.load("<ol><li>Apples</li><li value=\"4\">Bananas</li></ol>");
    ui.caretAfter("Ban");
    key(KeyEvent.VK_ENTER);
    ui.type("K");
    // The new item gets no value attribute; only the first half keeps value="4".
    assertEquals("<ol><li>Apples</li><li value=\"4\">Ban</li><li>Kanas</li></ol>", ui.body());
    ui.shortcut(KeyEvent.VK_Z);
    // Two undo steps take back the typed K and the split, leaving the single Bananas item.
    ui.shortcut(KeyEvent.VK_Z);
    assertEquals("<ol><li>Apples</li><li value=\"4\">Bananas</li></ol>", ui.body());
    ui.caretAfter("Bananas");
    key(KeyEvent.VK_ENTER);
    ui.type("L");
    assertEquals("<ol><li>Apples</li><li value=\"4\">Bananas</li><li>L</li></ol>", ui.body());
  }

  @Test
  public void decreaseIndentOnATopLevelItemMakesItAParagraphBetweenTheListsHalvesAndUndoPutsItBack() throws Exception {
    ui.load("<ol><li>one</li><li>two</li><li>three</li></ol>");
    ui.caretAfter("tw");
    click("Decrease Indent");
    // The second half gets start="3" so that its numbering carries on from where the list left
    // off.
    assertEquals("<ol><li>one</li></ol><p>two</p><ol start=\"3\"><li>three</li></ol>", ui.body());
    ui.shortcut(KeyEvent.VK_Z);
    assertEquals("<ol><li>one</li><li>two</li><li>three</li></ol>", ui.body());
  }

  /** Selects from the start of the first text to the start of the second, the caret at the start. */
  private static void selectBack(final String from, final String to) throws Exception {
    ui.onEdt(() -> {
      final String text = ui.pane.getDocument().getText(0, ui.pane.getDocument().getLength());
      // Both use the first match of their text. With the caret set at to and then moved to from,
      // the selection's dot is at from.
      ui.pane.setCaretPosition(text.indexOf(to));
      ui.pane.moveCaretPosition(text.indexOf(from));
      return null;
    });
  }

  @Test
  public void deletingSelectedItemsTakesThemOutWholeAndAWholeListLeavesNoEmptyItem() throws Exception {
    ui.load("<p>Intro</p><ul><li>Apples</li><li>Bananas</li><li>Cherries</li></ul><p>End.</p>");
    // "\nCherries" begins at the newline before Cherries, so the selection covers Apples and
    // Bananas.
    selectBack("Apples", "\nCherries");
    key(KeyEvent.VK_BACK_SPACE);
    assertEquals("<p>Intro</p><ul><li>Cherries</li></ul><p>End.</p>", ui.body());
    // This selection crosses from the last item into the next paragraph, so Delete removes the
    // whole list and leaves no empty item.
    selectBack("Cherries", "End.");
    key(KeyEvent.VK_DELETE);
    assertEquals("<p>Intro</p><p>End.</p>", ui.body());
  }

  @Test
  public void listPropertiesFromTheContextMenuSetsTheStartInTheListsOwnNumbering() throws Exception {
    ui.load("<ol style=\"list-style-type: upper-roman;\"><li>a</li><li>b</li></ol>");
    ui.caretAfter("a");
    ui.onEdt(() -> {
      final Rectangle at = ui.pane.modelToView(ui.pane.getCaretPosition());
      for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
        // A right-button press and release at the caret, both flagged as popup triggers, so the
        // pane's context menu opens whichever event the platform uses.
        ui.pane.dispatchEvent(new MouseEvent(ui.pane, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, at.x, at.y + 2, 1,
            true, MouseEvent.BUTTON3));
      }
      return null;
    });
    final JMenuItem properties = ui.await("List Properties...", JMenuItem.class);
    DialogUser.later(properties::doClick);
    final JDialog dialog = DialogUser.await("List Properties");
    // The start is typed as IV, in the list's upper-roman numbering, and is stored as start="4".
    DialogUser.fill(dialog, "IV");
    DialogUser.press(dialog, "OK");
    DialogUser.closed();
    assertEquals("<ol start=\"4\" style=\"list-style-type: upper-roman;\"><li>a</li><li>b</li></ol>", ui.body());
  }

  /** The pane as drawn. */
  private static int[] drawn(final String body) throws Exception {
    ui.load(body);
    return ui.onEdt(() -> {
      // Paints the pane into a fixed 300 by 80 image and returns its pixels row by row, so two
      // bodies can be compared pixel for pixel.
      final BufferedImage image = new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB);
      ui.pane.paint(image.getGraphics());
      return image.getRGB(0, 0, 300, 80, null, 0, 300);
    });
  }

  @Test
  public void theMarkersCountFromTheListsStartOrAnItemsValue() throws Exception {
    final int[] fromStart = drawn("<ol start=\"4\" style=\"list-style-type: upper-roman;\"><li>a</li><li>b</li></ol>");
    final int[] fromValue = drawn("<ol style=\"list-style-type: upper-roman;\"><li value=\"4\">a</li><li>b</li></ol>");
    final int[] fromOne = drawn("<ol style=\"list-style-type: upper-roman;\"><li>a</li><li>b</li></ol>");
    // A start of 4 and a first-item value of 4 must draw the same markers, and both must differ
    // from a list that counts from 1.
    assertArrayEquals(fromStart, fromValue);
    assertFalse(java.util.Arrays.equals(fromStart, fromOne));
  }

  @Test
  public void aRightToLeftListRunsFromTheRightEdgeWithTheMarkerRightOfTheText() throws Exception {
    ui.load("<ol dir=\"rtl\"><li>one</li></ol>");
    final int[] drawn = ui.onEdt(() -> {
      final String text = ui.pane.getDocument().getText(0, ui.pane.getDocument().getLength());
      // The on-screen box just after "one", where the text ends.
      final Rectangle end = ui.pane.modelToView(text.indexOf("one") + 3);
      final BufferedImage image = new BufferedImage(ui.pane.getWidth(), end.y + end.height, BufferedImage.TYPE_INT_RGB);
      ui.pane.paint(image.getGraphics());
      int ink = -1;
      // Scans columns from 2 pixels right of the text's end up to 5 from the pane's edge, top to
      // bottom within the line. The first column with a dark pixel (blue byte under 128) is taken
      // as the marker; it stays -1 when none is found.
      for (int x = end.x + 2; x < image.getWidth() - 5 && ink < 0; x++) {
        for (int y = end.y; y < end.y + end.height && ink < 0; y++) {
          ink = (image.getRGB(x, y) & 0xff) < 128 ? x : -1;
        }
      }
      return new int[] {end.x, image.getWidth(), ink};
    });
    // The text's end must be past half the pane's width, and the marker's ink must lie right of
    // it.
    assertTrue("the text ends on the right: " + drawn[0], drawn[0] > drawn[1] / 2);
    assertTrue("the marker is drawn right of the text", drawn[2] > drawn[0]);
  }
}
