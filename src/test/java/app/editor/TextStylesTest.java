/*
 * Checks the text style commands on the shared ui fixture. Each test loads a paragraph, selects a
 * word or places the caret, and then acts through a shortcut, a toolbar button or a menu item
 * found by its label. The result is judged on the body HTML or on the selected state of the
 * buttons and items. format() applies word and item pairs in the order given.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Bold to strikethrough in the launcher's editor (default config): the shortcuts and items format
 * the selection or the word at the caret, or the text typed next; the buttons follow the caret.
 */
public class TextStylesTest extends FormattingTestBase {
  @Test
  public void ctrlBIAndUFormatTheSelectionAndTheButtonsShowTheStyleAtTheCaret() throws Exception {
    ui.load("<p>Alpha beta gamma delta.</p>");
    ui.select("beta");
    ui.shortcut(KeyEvent.VK_B);
    ui.select("gamma");
    ui.shortcut(KeyEvent.VK_I);
    ui.select("delta");
    ui.shortcut(KeyEvent.VK_U);
    // Bold writes strong and Italic writes em; underline stays u.
    assertEquals("<p>Alpha <strong>beta</strong> <em>gamma</em> <u>delta</u>.</p>", ui.body());

    ui.caretAfter("bet");
    // The caret inside "beta" must turn on only the Bold button.
    assertTrue(ui.onEdt(() -> ui.button("Bold").isSelected()));
    assertFalse(ui.onEdt(() -> ui.button("Italic").isSelected()));
    ui.caretAfter("gam");
    assertTrue(ui.onEdt(() -> ui.button("Italic").isSelected()));
    assertFalse(ui.onEdt(() -> ui.button("Bold").isSelected()));
  }

  @Test
  public void theTextFormattingItemsSetSuperscriptSubscriptAndStrikethroughAndTakeThemOffAgain() throws Exception {
    ui.load("<p>E mc2 H2O old</p>");
    format(new String[][] {{"mc2", "Superscript"}, {"H2O", "Subscript"}, {"old", "Strikethrough"}});
    assertEquals("<p>E <sup>mc2</sup> <sub>H2O</sub> <strike>old</strike></p>", ui.body());

    ui.caretAfter("H2");
    // The Subscript item shows itself selected while the caret is inside the subscript.
    assertTrue(ui.onEdt(() -> editor.find("Subscript", JMenuItem.class).isSelected()));
    ui.select("mc2");
    // Clicking Superscript on text that already has it removes the sup.
    ui.onEdt(() -> {
      editor.find("Superscript", JMenuItem.class).doClick();
      return null;
    });
    assertEquals("<p>E mc2 <sub>H2O</sub> <strike>old</strike></p>", ui.body());
  }

  @Test
  public void theTextFormattingItemsTakeUnderlineStrikethroughSuperscriptAndSubscriptOffALoadedPage() throws Exception {
    ui.load("<p><u>under</u> <strike>old</strike> <sup>up</sup> <sub>down</sub></p>");
    format(new String[][] {{"under", "Underline"}, {"old", "Strikethrough"}, {"up", "Superscript"}, {"down", "Subscript"}});
    assertEquals("<p>under old up down</p>", ui.body());
  }

  /** Selects each word and clicks the menu item given with it. */
  private static void format(final String[][] uses) throws Exception {
    for (final String[] use : uses) {
      ui.select(use[0]);
      // The item is found on the test thread and clicked on the event thread.
      final JMenuItem item = editor.find(use[1], JMenuItem.class);
      ui.onEdt(() -> {
        item.doClick();
        return null;
      });
    }
  }

  @Test
  public void boldWithNoSelectionOnASpaceMakesTheTextTypedThereBoldAndEnterKeepsIt() throws Exception {
    ui.load("<p>One two</p>");
    ui.caretAfter("One");
    ui.onEdt(() -> {
      // "One" ends before the space, so with no selection Bold only sets the style for the text
      // typed next.
      ui.button("Bold").doClick();
      return null;
    });
    ui.type("XY");
    ui.onEdt(() -> {
      // Only a KEY_PRESSED for Enter is sent; it splits the paragraph at the caret, and " two"
      // moves to the new one.
      ui.pane.dispatchEvent(new KeyEvent(ui.pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
          KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
      return null;
    });
    ui.type("Z");
    // Z typed after Enter is still bold, so the typing style survives the split.
    assertEquals("<p>One<strong>XY</strong></p><p><strong>Z</strong> two</p>", ui.body());
  }

  @Test
  public void ctrlBInAWordFormatsTheWholeWordAndAgainTakesBoldOffEvenWhenAPageSpanGaveIt() throws Exception {
    ui.load("<p>Alpha <span style=\"font-weight: bold;\">beta</span> gamma</p>");
    ui.caretAfter("Alpha be");
    // A span with font-weight bold counts as bold for the button.
    assertTrue(ui.onEdt(() -> ui.button("Bold").isSelected()));
    ui.shortcut(KeyEvent.VK_B);
    // With no selection, Ctrl+B inside a bold word removes the bold from the whole word, span
    // included.
    assertEquals("<p>Alpha beta gamma</p>", ui.body());
    ui.caretAfter("gam");
    ui.shortcut(KeyEvent.VK_B);
    assertEquals("<p>Alpha beta <strong>gamma</strong></p>", ui.body());
  }
}
