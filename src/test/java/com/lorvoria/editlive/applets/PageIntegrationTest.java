/*
 * Drives the page-facing features of a running editor the way a user or the host page would. Menu
 * items found in the component tree are clicked on the Swing thread, and dialogs are picked up
 * from the open windows. The page's side is checked by reading the calls the fixture's page buffer
 * records. Callbacks can arrive after the event that causes them, so most checks poll that buffer
 * until a pattern appears.
 */
package com.lorvoria.editlive.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.editor.ConfigParam;

import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditorPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The page integration through the program: page width, full screen, the callbacks to the page, the debug log
 * and the attachments panel, each as a user or the page does it.
 */
public class PageIntegrationTest {
  /**
   * Two links name files/report.pdf, one is an in-page anchor, one is a remote file with a query
   * and one is a mailto address. The attachments test expects these to become exactly two entries.
   */
  private static final String DOC = "<html><head><title>T</title></head><body><p>One two three four five six seven.</p>"
      + "<p>See the <a href=\"files/report.pdf\">report</a>, the <a href=\"#top\">top</a> and the "
      + "<a href=\"files/report.pdf\">report again</a>; the <a href=\"https://example.com/docs/plan.docx?v=2\">plan</a>, "
      + "<a href=\"mailto:a@example.com\">mail</a>.</p></body></html>";

  @Test
  public void aPresetAndThenACustomWidthShowTheDocumentThatWideWithOneScrollBar() throws Exception {
    try (EditorFixture editor = EditorFixture.start(DOC, null)) {
      final EditorPane pane = editor.bean().getContext().getEditorPane();
      // The items are the Page Width menu's own, so a mouse can choose them.
      assertSame(menu(editor.bean(), "Page Width").getPopupMenu(), item(editor, "480px").getParent());
      click(editor, item(editor, "480px"));
      // The scroll pane around the text pane is 2 px wider than the chosen width, so 480 gives
      // 482.
      assertEquals(482, designWidth(editor));
      // Once a width is chosen, the text pane is no longer the viewport's view itself but sits
      // inside another component.
      assertFalse(pane.getDesignScroll().getViewport().getView() == pane.getTextPane());

      // Queued so the width dialog, which may block the click that opens it, does not hold this
      // thread.
      SwingUtilities.invokeLater(() -> item(editor, "Custom Width").doClick());
      final JDialog dialog = waitForDialog();
      editor.onEdt(() -> {
        ((JTextField) named(dialog, "sizeTextField")).setText("800");
        button(dialog, "OK").doClick();
        return null;
      });
      assertEquals(802, designWidth(editor));
    }
  }

  @Test
  public void fullScreenShowsTheEditorInItsOwnWindowAndTheSameItemBringsItBack() throws Exception {
    try (EditorFixture editor = EditorFixture.start(DOC, null)) {
      // The bean's parent before full screen, which it must return to afterwards.
      final Container home = editor.bean().getParent();
      click(editor, item(editor, "Full Screen"));
      final Window window = editor.onEdt(() -> SwingUtilities.getWindowAncestor(editor.bean()));
      // Full screen moves the bean into a separate, showing JFrame rather than the fixture's
      // frame.
      assertTrue(window instanceof JFrame && window.isShowing() && window != SwingUtilities.getWindowAncestor(home));
      click(editor, item(editor, "Full Screen"));
      // A second click on the same item puts the bean back in its old parent and hides the
      // full-screen window.
      assertSame(home, editor.bean().getParent());
      assertFalse(window.isShowing());
    }
  }

  @Test
  public void closingTheFullScreenWindowPutsTheEditorBack() throws Exception {
    try (EditorFixture editor = EditorFixture.start(DOC, null)) {
      final Container home = editor.bean().getParent();
      click(editor, item(editor, "Full Screen"));
      final Window window = editor.onEdt(() -> SwingUtilities.getWindowAncestor(editor.bean()));
      editor.onEdt(() -> {
        // Sends the closing request the window gets from its close button. The editor must go
        // back, the window must hide and the item must be unchecked.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        return null;
      });
      assertSame(home, editor.bean().getParent());
      assertFalse(window.isShowing());
      assertFalse(item(editor, "Full Screen").isSelected());
    }
  }

  @Test
  public void theHeightCallbackHearsTheHeightTheEditorNeedsAndEachChange() throws Exception {
    final Map<String, String> parameters = EditorFixture.parameters(DOC, null);
    parameters.put(ConfigParam.heightCallback.getValue(), "onHeight");
    try (EditorFixture editor = EditorFixture.start(parameters, null)) {
      final EditorPane pane = editor.bean().getContext().getEditorPane();
      // Waits for the first onHeight call the page hears.
      final int first = waitForHeight(editor, 1);
      // The height the applet needs for the viewport to show the whole design pane. It is the
      // preferred height plus the applet's height less the viewport's: with 900, 750 and 600 that
      // is 1050.
      final int needed = editor.onEdt(() -> pane.getDesignPane().getPreferredSize().height
          + SwingUtilities.getAncestorOfClass(EditorApplet.class, editor.bean()).getHeight()
          - pane.getDesignScroll().getViewport().getHeight());
      assertEquals(needed, first);
      editor.onEdt(() -> {
        // Three line breaks at offset 3 make the content taller, so the second reported height
        // must be larger than the first.
        pane.getTextPane().getDocument().insertString(3, "\n\n\n", null);
        return null;
      });
      assertTrue(waitForHeight(editor, 2) > first);
    }
  }

  @Test
  public void theBackgroundModeRequestIsAnsweredWithASnapshotOfTheEditor() throws Exception {
    final Map<String, String> parameters = EditorFixture.parameters(DOC, null);
    parameters.put(ConfigParam.jsCallback.getValue(), "jsCallback");
    try (EditorFixture editor = EditorFixture.start(parameters, null)) {
      final EditorApplet applet = editor.onEdt(() -> (EditorApplet) SwingUtilities.getAncestorOfClass(EditorApplet.class, editor.bean()));
      // Asks for background mode the way the page would, for editor id ed1 with colour #ffffff and
      // the trailing value none.
      applet.raiseEvent("setBackgroundMode|ed1|#ffffff|none");
      // The reply echoes the id, the colour and the last value around a Base64 PNG, its width and
      // its height. Groups 1 to 3 capture the image and the two numbers.
      final Matcher reply = waitFor(editor, "page: jsCallback\\[ed1\\|#ffffff\\|([A-Za-z0-9+/=]+)\\|(\\d+)\\|(\\d+)\\|none\\]");
      final BufferedImage png = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(reply.group(1))));
      // The image is the editor's own size, and the reported numbers match the decoded image.
      assertEquals(editor.bean().getWidth(), png.getWidth());
      assertEquals(png.getWidth(), Integer.parseInt(reply.group(2)));
      assertEquals(editor.bean().getHeight(), Integer.parseInt(reply.group(3)));
      assertEquals(png.getHeight(), Integer.parseInt(reply.group(3)));
    }
  }

  @Test
  public void aCrashCallsThePagesCrashFunction() throws Exception {
    final Map<String, String> parameters = EditorFixture.parameters(DOC, null);
    parameters.put(ConfigParam.crashActionFunction.getValue(), "onCrash");
    parameters.put(ConfigParam.crashActionText.getValue(), "The editor stopped");
    try (EditorFixture editor = EditorFixture.start(parameters, null)) {
      // As an image too large for memory fails on a thread the editor's code does not run.
      new Thread(() -> {
        throw new OutOfMemoryError("test");
      }).start();
      // waitFor fails after about five seconds if the call never comes.
      waitFor(editor, "page: onCrash\\[\\]");
    }
  }

  @Test
  public void theSwitchOfViewAndTheStopReachThePage() throws Exception {
    final Map<String, String> parameters = EditorFixture.parameters(DOC, null);
    parameters.put(ConfigParam.switchModeCallback.getValue(), "onSwitch");
    parameters.put(ConfigParam.appletStoppedCallback.getValue(), "onStopped");
    // Closed in finally rather than by try-with-resources, so the page log can still be read after
    // stop, when onStopped must have been called.
    final EditorFixture editor = EditorFixture.start(parameters, null);
    try {
      editor.onEdt(() -> {
        // Broadcasts simple event 30 on the Swing thread; the page must then hear onSwitch with
        // CODE.
        editor.bean().getEventBroadcaster().broadcastSimpleEvent(30);
        return null;
      });
      waitFor(editor, "page: onSwitch\\[CODE\\]");
    } finally {
      editor.close();
    }
    assertTrue(editor.pageCalls(), editor.pageCalls().contains("page: onStopped[]"));
  }

  @Test
  public void theDebugItemSwitchesTheLogAndTheRegistryAndTheNextStartKeepsIt() throws Exception {
    try (EditorFixture editor = EditorFixture.start(DOC, null)) {
      // Queued because the item opens a notice dialog that waits for OK.
      SwingUtilities.invokeLater(() -> item(editor, "Debug Logging").doClick());
      final JDialog notice = waitForDialog();
      editor.onEdt(() -> {
        button(notice, "OK").doClick();
        return null;
      });
      // An empty round trip lets the events queued by the OK click run before the checks.
      editor.onEdt(() -> null);
      // Turning debug on stores debug_level as http in the registry, enables debug logging and
      // checks the item.
      assertEquals("http", EditorContext.getRegistry().getProperty("debug_level"));
      assertTrue(LogFactory.getLog(PageIntegrationTest.class).isDebugEnabled());
      assertTrue(editor.onEdt(() -> item(editor, "Debug Logging").isSelected()));
    }
    // The log level goes back to error, so the next start must turn debug on again from the
    // registry alone. The fixture makes a registry only when none is set, so the second editor
    // reads the value stored by the first.
    LogFactory.setLevel("error");
    try (EditorFixture editor = EditorFixture.start(DOC, null)) {
      assertTrue(LogFactory.getLog(PageIntegrationTest.class).isDebugEnabled());
      // Clicking the item again removes the key and turns debug logging off.
      click(editor, item(editor, "Debug Logging"));
      assertFalse(EditorContext.getRegistry().contains("debug_level"));
      assertFalse(LogFactory.getLog(PageIntegrationTest.class).isDebugEnabled());
    }
  }

  @Test
  public void theAttachmentsPanelListsEachLinkedFileOnceAndItsButtonOpensItInThePage() throws Exception {
    try (EditorFixture editor = EditorFixture.start(DOC, null)) {
      click(editor, item(editor, "Attachments..."));
      final JDialog dialog = waitForDialog();
      // Only buttons with text are counted, and report.pdf and plan.docx are two of them. So the
      // repeated link, the anchor and the mailto link add no entry.
      assertEquals(2, editor.onEdt(() -> buttons(dialog)).intValue());
      assertNotNull(button(dialog, "plan.docx"));
      editor.onEdt(() -> {
        // Clicking an entry makes the page open the file. The expected call is showDocument with a
        // file URL ending in files/report.pdf and the target _blank; the URL is a file URL because
        // the document's base is a local file.
        button(dialog, "report.pdf").doClick();
        dialog.dispose();
        return null;
      });
      assertTrue(editor.pageCalls(), editor.pageCalls().matches("(?s).*page: showDocument file:\\S*/files/report\\.pdf in _blank.*"));
    }
  }

  // ---- helpers

  private static void click(final EditorFixture editor, final AbstractButton item) throws Exception {
    editor.onEdt(() -> {
      item.doClick();
      return null;
    });
    // The second round trip makes sure the work the click queued on the Swing thread has run
    // before the caller checks anything.
    editor.onEdt(() -> null);
  }

  /** The menu item whose text contains the words (a breakpoint item's text is HTML). */
  private static JMenuItem item(final EditorFixture editor, final String words) {
    // A one-element array carries the first match out of the recursive visit.
    final JMenuItem[] found = new JMenuItem[1];
    visit(editor.bean(), found, words);
    assertNotNull("no item " + words, found[0]);
    return found[0];
  }

  private static void visit(final Component component, final JMenuItem[] found, final String words) {
    // Once a match is found, the rest of the tree is skipped, so the first item in depth-first
    // order wins.
    if (found[0] != null) {
      return;
    }
    // Menus themselves are never chosen, only the items under them, and a text that merely
    // contains the words is enough.
    if (component instanceof JMenuItem && !(component instanceof JMenu)
        && ((JMenuItem) component).getText() != null && ((JMenuItem) component).getText().contains(words)) {
      found[0] = (JMenuItem) component;
      return;
    }
    // A JMenu keeps its items in its popup menu rather than among its children, so
    // getMenuComponents is used to reach them.
    final Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
        : component instanceof Container ? ((Container) component).getComponents() : new Component[0];
    for (final Component child : children) {
      visit(child, found, words);
    }
  }

  /** The width of the scroll pane the document is shown in: the breakpoint's plus 2 px, for its border. */
  private static JMenu menu(final Component root, final String text) {
    // Matches a menu by its exact text, searching depth-first through menus and containers. It
    // returns null when nothing matches.
    if (root instanceof JMenu && text.equals(((JMenu) root).getText())) {
      return (JMenu) root;
    }
    final Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
        : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
    for (final Component child : children) {
      final JMenu found = menu(child, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static int designWidth(final EditorFixture editor) throws Exception {
    editor.onEdt(() -> {
      // Validates first so that the width read reflects the menu choice just made.
      editor.bean().validate();
      return null;
    });
    // The width is that of the nearest JScrollPane around the text pane.
    return editor.onEdt(() -> SwingUtilities.getAncestorOfClass(JScrollPane.class,
        editor.bean().getContext().getEditorPane().getTextPane()).getWidth());
  }

  private static JDialog waitForDialog() throws Exception {
    // Tries up to 100 times, 50 ms apart, which is about five seconds. It returns the first
    // showing dialog in window order.
    for (int i = 0; i < 100; i++) {
      for (final Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          return (JDialog) window;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog");
  }

  private static Component named(final Container root, final String name) {
    // Depth-first by component name, returning null when none has it.
    for (final Component child : root.getComponents()) {
      if (name.equals(child.getName())) {
        return child;
      }
      if (child instanceof Container) {
        final Component found = named((Container) child, name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static JButton button(final Container root, final String text) {
    // Depth-first by exact button text, returning null when none matches.
    for (final Component child : root.getComponents()) {
      if (child instanceof JButton && text.equals(((JButton) child).getText())) {
        return (JButton) child;
      }
      if (child instanceof Container) {
        final JButton found = button((Container) child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The buttons with a text (not the scroll bars' arrows). */
  private static Integer buttons(final Container root) {
    int count = 0;
    for (final Component child : root.getComponents()) {
      if (child instanceof JButton) {
        // A button with null or empty text adds nothing, and a button's own children are not
        // searched.
        count += ((JButton) child).getText() == null || ((JButton) child).getText().isEmpty() ? 0 : 1;
      } else if (child instanceof Container) {
        count += buttons((Container) child);
      }
    }
    return count;
  }

  /** The page's nth onHeight value, waited for. */
  private static int waitForHeight(final EditorFixture editor, final int nth) throws Exception {
    for (int i = 0; i < 100; i++) {
      // The whole page log is searched again on each try and matches are counted from its start,
      // so nth 2 means the second onHeight call made.
      final Matcher heights = Pattern.compile("page: onHeight\\[(\\d+)\\]").matcher(editor.pageCalls());
      int seen = 0;
      while (heights.find()) {
        if (++seen == nth) {
          return Integer.parseInt(heights.group(1));
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError(editor.pageCalls());
  }

  private static Matcher waitFor(final EditorFixture editor, final String regex) throws Exception {
    for (int i = 0; i < 100; i++) {
      final Matcher matcher = Pattern.compile(regex).matcher(editor.pageCalls());
      // The matcher is returned after a successful find, so callers can read its groups.
      if (matcher.find()) {
        return matcher;
      }
      Thread.sleep(50);
    }
    // The failure message is the whole page log, which shows what was called instead.
    throw new AssertionError(editor.pageCalls());
  }
}
