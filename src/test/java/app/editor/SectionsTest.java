/*
 * Drives the editor's section commands through its Swing UI, using the static ui fixture inherited
 * from FormattingTestBase. Each test loads body HTML, then places the caret or a selection. It
 * then opens the Insert Section button's popup or a Format submenu on the event thread, clicks or
 * reads the named item, and compares ui.body() with the expected markup. The menu selection path
 * is cleared before each menu is opened and after each click or read, so a popup left open by one
 * step does not carry into the next.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * HTML5 sections: Insert Section wraps the selected blocks, Remove Section unwraps the one around
 * the caret, Section Properties sets its id; the items are enabled where the code allows them.
 */
public class SectionsTest extends FormattingTestBase {
  /** Opens the Insert Section button's popup, or the Format menu's submenu, and gives the item. */
  private static JMenuItem item(final String submenu, final String name) throws Exception {
    ui.onEdt(() -> {
      // Starts from no open menu, so a popup left over from an earlier call is closed before this
      // one opens.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      if ("Insert Section".equals(submenu)) {
        // Insert Section is a toolbar button whose popup holds the section names directly, so no
        // submenu step follows for it.
        ui.button(submenu).doClick();
      } else {
        // For every other name, walks the components of the editor's window for the menu titled
        // Format and clicks it to open its popup.
        for (final Component c : FormattingUi.all(SwingUtilities.getWindowAncestor(ui.pane))) {
          if (c instanceof JMenu && "Format".equals(((JMenu) c).getText())) {
            ((JMenu) c).doClick();
          }
        }
      }
      return null;
    });
    if (!"Insert Section".equals(submenu)) {
      // Waits until the submenu's own item, such as Remove Section or Section Properties..., can
      // be found in the opened Format menu.
      final JMenuItem sub = ui.await(submenu, JMenuItem.class);
      // A null name returns the submenu item itself, which is how the tests click Section
      // Properties... or read whether Remove Section as a whole is enabled.
      if (name == null) {
        return sub;
      }
      // Opens the submenu so that the named item inside it exists when it is awaited below.
      ui.onEdt(() -> {
        sub.doClick();
        return null;
      });
    }
    return ui.await(name, JMenuItem.class);
  }

  private static void click(final JMenuItem item) throws Exception {
    ui.onEdt(() -> {
      item.doClick();
      // Closing the menus right after the click keeps the next item() call from finding a stale
      // popup.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      return null;
    });
  }

  private static boolean enabled(final String submenu, final String name) throws Exception {
    final JMenuItem item = item(submenu, name);
    // Reads the state on the event thread and closes the menus before returning it, so a check
    // leaves no popup open.
    return ui.onEdt(() -> {
      final boolean enabled = item.isEnabled();
      MenuSelectionManager.defaultManager().clearSelectedPath();
      return enabled;
    });
  }

  @Test
  public void insertSectionWrapsTheSelectedBlocksAndRemoveSectionPutsThemBack() throws Exception {
    ui.load("<p>One</p><p>Two</p><p>Three</p>");
    // The selection runs across two paragraphs, so both "Two" and "Three" are wrapped in one
    // header and "One" stays outside.
    ui.select("Two\nThree");
    click(item("Insert Section", "header"));
    assertEquals("<p>One</p><header><p>Two</p><p>Three</p></header>", ui.body());
    // A caret inside "Two" lies within the new header, which is what Remove Section's header item
    // needs in order to unwrap it.
    ui.caretAfter("Tw");
    click(item("Remove Section", "header"));
    assertEquals("<p>One</p><p>Two</p><p>Three</p>", ui.body());
  }

  @Test
  public void theSectionItemsAreEnabledOnlyWhereTheirRulesAllow() throws Exception {
    ui.load("<p>Out</p><header><p>In header</p></header><figure><p>In figure</p></figure>");
    ui.caretAfter("Ou");
    // In a plain paragraph there is no figure for a caption and no section around the caret, so
    // all three checks come out disabled.
    assertFalse(enabled("Insert Section", "figcaption"));
    assertFalse(enabled("Remove Section", null));
    assertFalse(enabled("Section Properties...", null));
    ui.caretAfter("In fig");
    assertTrue(enabled("Insert Section", "figcaption"));
    ui.caretAfter("In head");
    assertFalse("no header in a header", enabled("Insert Section", "header"));
    assertFalse("no footer in a header", enabled("Insert Section", "footer"));
    assertTrue(enabled("Insert Section", "aside"));
    // Remove Section lists the section kinds by name: header holds the caret and is enabled, while
    // figure does not hold it and is disabled.
    assertTrue(enabled("Remove Section", "header"));
    assertFalse(enabled("Remove Section", "figure"));
  }

  @Test
  public void sectionPropertiesSetsTheIdOfTheSectionAroundTheCaret() throws Exception {
    ui.load("<section><p>Text</p></section>");
    ui.caretAfter("Te");
    // The id field is then found with the empty string, as the section has no id yet.
    ui.clickLater(item("Section Properties...", null));
    final JTextField id = ui.await("", JTextField.class);
    ui.onEdt(() -> {
      id.setText("intro");
      return null;
    });
    ui.clickLater(ui.await("OK", AbstractButton.class));
    // Polls up to 50 times at 50 ms, about 2.5 seconds, because the OK click runs later and the
    // body changes only after it.
    for (int i = 0; i < 50 && !ui.body().contains("intro"); i++) {
      Thread.sleep(50);
    }
    assertEquals("<section id=\"intro\"><p>Text</p></section>", ui.body());
  }

  @Test
  public void aSectionEndingInTextIsFollowedByTheNextSectionWithNoSpaceLine() throws Exception {
    ui.load("<header>Site</header>\n<nav>Links</nav>");
    // Reads the raw body, trimmed but with its newlines kept, so it checks that exactly one
    // newline and no blank line separates the two sections.
    assertEquals("<header>Site</header>\n<nav>Links</nav>", ui.onEdt(() -> editor.bean().getBody().trim()));
  }

  @Test
  public void removingASectionKeepsTheSectionsAndTheLooseTextInItAsBlocks() throws Exception {
    ui.load("<figure><figcaption>Cap</figcaption><p>Body</p></figure><p>After</p>");
    ui.caretAfter("Bo");
    click(item("Remove Section", "figure"));
    // Unwrapping the figure keeps its figcaption as a block of its own beside the paragraph.
    assertEquals("<figcaption>Cap</figcaption><p>Body</p><p>After</p>", ui.body());
    ui.caretAfter("Ca");
    click(item("Remove Section", "figcaption"));
    // Removing the figcaption then turns its loose text "Cap" into a paragraph.
    assertEquals("<p>Cap</p><p>Body</p><p>After</p>", ui.body());
  }
}
