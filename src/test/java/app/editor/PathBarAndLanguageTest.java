/*
 * Checks the path bar and the content language menu on the shared editor of FormattingTestBase.
 * crumbs gathers the showing PathButtons from the editor's window. Each test loads a body, places
 * the caret or a selection, acts on a crumb or through chooseLanguage, and compares the selection,
 * the menu state or ui.body().
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The element path bar at the caret (a click selects the element, the right button opens the
 * context menu) and the content language of the Tools menu, from the default config's languages.
 */
public class PathBarAndLanguageTest extends FormattingTestBase {
  private static List<AbstractButton> crumbs() throws Exception {
    return ui.onEdt(() -> {
      final List<AbstractButton> crumbs = new ArrayList<AbstractButton>();
      // Walks every component of the window holding the pane and keeps showing PathButtons in the
      // order the walk yields them.
      for (final Component c : FormattingUi.all(SwingUtilities.getWindowAncestor(ui.pane))) {
        if (c instanceof PathButton && c.isShowing()) {
          crumbs.add((AbstractButton) c);
        }
      }
      return crumbs;
    });
  }

  @Test
  public void thePathBarShowsTheElementsAtTheCaretSelectsOneOnAClickAndOpensTheContextMenu() throws Exception {
    ui.load("<p>Intro</p><h2>Heading two</h2>");
    ui.caretAfter("Head");
    final List<AbstractButton> crumbs = crumbs();
    // With the caret inside the h2, crumb 0 is labelled with the heading's style name.
    assertEquals("Heading 2", crumbs.get(0).getText());
    ui.onEdt(() -> {
      crumbs.get(0).doClick();
      return null;
    });
    // The click selects the whole heading's text, trimmed before the comparison.
    assertEquals("Heading two", ui.onEdt(() -> ui.pane.getSelectedText()).trim());

    ui.onEdt(() -> {
      // A right-button press flagged as a popup trigger stands for the user's right click on the
      // crumb.
      crumbs.get(0).dispatchEvent(new MouseEvent(crumbs.get(0), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
          InputEvent.BUTTON3_DOWN_MASK, 3, 3, 1, true, MouseEvent.BUTTON3));
      return null;
    });
    assertNotNull(ui.await("Select All", JMenuItem.class));
    ui.onEdt(() -> {
      // Closes the open context menu so it does not stay up into later tests.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      return null;
    });
  }

  /** Opens Tools > Content Language and clicks the language. */
  private static boolean chooseLanguage(final String language) throws Exception {
    final JMenu tools = ui.onEdt(() -> {
      for (final Component c : FormattingUi.all(SwingUtilities.getWindowAncestor(ui.pane))) {
        if (c instanceof JMenu && "Tools".equals(((JMenu) c).getText())) {
          return (JMenu) c;
        }
      }
      throw new AssertionError("No Tools menu");
    });
    ui.onEdt(() -> {
      tools.doClick();
      return null;
    });
    // Clicking Tools opens it; Content Language is then awaited and clicked to show its submenu of
    // languages.
    final JMenuItem item = ui.await("Content Language", JMenuItem.class);
    ui.onEdt(() -> {
      item.doClick();
      return null;
    });
    final JCheckBoxMenuItem choice = ui.await(language, JCheckBoxMenuItem.class);
    // Returns whether the language was ticked before this click, so callers can check the tick and
    // toggle it in one call.
    return ui.onEdt(() -> {
      final boolean ticked = choice.isSelected();
      choice.doClick();
      return ticked;
    });
  }

  @Test
  public void aContentLanguageMarksTheSelectionIsTickedThereAndTakenOffByChoosingItAgain() throws Exception {
    ui.load("<p>Bonjour world marhaban</p>");
    ui.select("Bonjour");
    chooseLanguage("French");
    ui.select("marhaban");
    chooseLanguage("Arabic");
    // Each language gets a span with its code and direction: French left to right, Arabic right to
    // left.
    assertEquals("<p><span lang=\"fr\" dir=\"ltr\">Bonjour</span> world <span lang=\"ar\" dir=\"rtl\">marhaban</span></p>",
        ui.body());

    ui.select("Bonjour");
    // The selection is already French, so the item shows ticked, and choosing it again removes
    // that span alone.
    assertTrue("ticked at the caret", chooseLanguage("French"));
    assertEquals("<p>Bonjour world <span lang=\"ar\" dir=\"rtl\">marhaban</span></p>", ui.body());
  }

  @Test
  public void aLanguageSpanReadFromThePageIsTickedAndTakenOff() throws Exception {
    // A span already present in the loaded page counts the same as one made through the menu.
    ui.load("<p><span lang=\"de\" dir=\"ltr\">Hallo</span> world</p>");
    ui.select("Hallo");
    assertTrue(chooseLanguage("German"));
    assertEquals("<p>Hallo world</p>", ui.body());
  }
}
