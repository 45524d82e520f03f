/*
 * Plays the user through the File menu and its shortcuts, on local temporary files and on a WebDAV
 * folder. Commands go in as key presses or menu clicks queued with invokeLater, because they open
 * modal dialogs. DialogUser then waits for each dialog, answers it, and waits with closed until
 * none is showing before the test checks the document, the file path, the modified flag and the
 * files on disk. Text is inserted through the document modifier, so that the document is marked as
 * modified.
 */
package app.editor;

import static app.editor.DialogUser.await;
import static app.editor.DialogUser.choose;
import static app.editor.DialogUser.closed;
import static app.editor.DialogUser.fill;
import static app.editor.DialogUser.later;
import static app.editor.DialogUser.press;
import static app.editor.DialogUser.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.common.EditorContext;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.Assume;
import org.junit.Test;

/** The File menu and its shortcuts on local files and, against servers/start.sh, on the WebDAV folder. */
public class FileMenuTest {
  /**
   * The platform's menu shortcut modifier, Ctrl on most systems and Command on macOS, so the same
   * test presses the right Save and Open keys everywhere.
   */
  private static final int MENU = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
  private static final String PAGE = "<html><body><p>Mine</p></body></html>";

  @Test
  public void openEditSaveAndSaveAsWithTheShortcuts() throws Exception {
    final Path dir = Files.createTempDirectory("file-menu");
    final Path mine = Files.writeString(dir.resolve("mine.html"), PAGE);
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Start</p></body></html>", null)) {
      final EditorContext context = editor.bean().getContext();
      key(editor, KeyEvent.VK_O, MENU);
      choose(await("Open"), mine.toFile());
      // closed also runs one more empty call on the Swing thread, so the work that closing the
      // dialog started is done before the checks.
      closed();
      assertEquals(mine.toString(), context.getFilePath());
      assertTrue(editor.bean().getDocument().contains("<p>Mine</p>"));
      // Opening a file leaves the document unmodified; only the later insert sets the flag.
      assertFalse(context.isModified());

      type(editor, "Mine", "Edited ");
      assertTrue(context.isModified());
      key(editor, KeyEvent.VK_S, MENU);
      closed();
      // The file is read back in the document's own charset, so the comparison does not depend on
      // the encoding it was saved in.
      assertTrue(read(mine, context).contains("<p>Edited Mine</p>"));
      assertFalse(context.isModified());

      key(editor, KeyEvent.VK_S, MENU | InputEvent.SHIFT_DOWN_MASK);
      choose(await("Save As"), dir.resolve("copy").toFile());
      closed();
      // The name was chosen without an extension, and the save appends ".html" to it.
      assertEquals(dir.resolve("copy.html").toString(), context.getFilePath());
      assertTrue(read(dir.resolve("copy.html"), context).contains("<p>Edited Mine</p>"));
    }
  }

  @Test
  public void newAndOpenAskToSaveUnsavedChangesFirst() throws Exception {
    final Path dir = Files.createTempDirectory("file-menu");
    final Path mine = Files.writeString(dir.resolve("mine.html"), PAGE);
    try (EditorFixture editor = EditorFixture.start("<html><body><p>Draft</p></body></html>", null)) {
      final EditorContext context = editor.bean().getContext();
      type(editor, "Draft", "Kept ");
      key(editor, KeyEvent.VK_N, MENU);
      // An empty title matches any showing dialog, here the save-changes question.
      JDialog asked = await("");
      assertTrue(question(asked), question(asked).contains("Save the changes?"));
      press(asked, "Cancel");
      closed();
      assertTrue(editor.bean().getDocument().contains("Kept Draft"));

      // No: the changes are dropped and the chosen file opens.
      key(editor, KeyEvent.VK_O, MENU);
      // Answering No skips the save, and the file chooser follows.
      press(await(""), "No");
      choose(await("Open"), mine.toFile());
      closed();
      assertTrue(editor.bean().getDocument().contains("<p>Mine</p>"));

      // Yes: saved to the file it came from, then a new untitled document.
      type(editor, "Mine", "More ");
      menu(editor, "New");
      press(await(""), "Yes");
      closed();
      assertTrue(read(mine, context).contains("More Mine"));
      // After Yes, the save goes to mine.html, and the new document is untitled and unmodified.
      assertFalse(editor.bean().getDocument().contains("Mine"));
      assertNull(context.getFilePath());
      assertFalse(context.isModified());
    }
  }

  @Test
  public void saveAsOntoAnExistingFileAsksAndAFailedSaveKeepsTheChanges() throws Exception {
    final Path dir = Files.createTempDirectory("file-menu");
    final Path other = Files.writeString(dir.resolve("other.html"), "<p>Other</p>");
    try (EditorFixture editor = EditorFixture.start(PAGE, null)) {
      final EditorContext context = editor.bean().getContext();
      type(editor, "Mine", "Edited ");
      menu(editor, "Save As...");
      choose(await("Save As"), other.toFile());
      final JDialog replace = await("");
      assertTrue(question(replace), question(replace).contains("other.html"));
      // Declining the replacement reopens the Save As chooser instead of ending the command.
      press(replace, "No");
      // No asks for another name; cancelling that leaves everything as it was.
      press(await("Save As"), "Cancel");
      closed();
      assertEquals("<p>Other</p>", Files.readString(other));
      // The file path stays null because the editor started from a page, not a file, and nothing
      // has been saved.
      assertNull(context.getFilePath());

      menu(editor, "Save As...");
      // The parent directory does not exist, so the save fails and an error dialog with OK is
      // shown.
      choose(await("Save As"), dir.resolve("missing").resolve("page.html").toFile());
      press(await(""), "OK");
      closed();
      // The failed save leaves the document marked as modified.
      assertTrue(context.isModified());
      // New offers to save; the save fails again, so the document stays.
      menu(editor, "New");
      press(await(""), "Yes");
      // The Yes answer tries the save again; it fails, the error is acknowledged, and New then
      // leaves the document in place.
      press(await(""), "OK");
      closed();
      assertTrue(editor.bean().getDocument().contains("Edited Mine"));
    }
  }

  @Test
  public void openFromTheWebDavFolderSaveBackAndPublish() throws Exception {
    final String dav = "http://127.0.0.1:" + HttpLayerTest.env("WEBDAV_PORT", "47180");
    final Path folder = Paths.get(HttpLayerTest.env("SERVERS_DIR", "/tmp/editor-servers"), "www", "dav");
    // The test is skipped, not failed, when the server does not answer or the folder it serves is
    // missing.
    Assume.assumeTrue("servers/start.sh has not run", HttpLayerTest.answers(dav) && Files.isDirectory(folder));
    // The time in milliseconds makes each run's file name unique, so runs against the same folder
    // do not collide.
    final String name = "repo-" + System.currentTimeMillis();
    Files.writeString(folder.resolve(name + ".html"), "<html><body><p>On the server</p></body></html>");
    // The default config with the repository, as README "Servers for the tests and tries" says.
    final String config = new String(EditorFixture.class.getResourceAsStream("default_config.xml").readAllBytes(), StandardCharsets.UTF_8)
        .replace("</editorConfig>", "<webdav><repository name=\"Test DAV\" baseDir=\"" + dav + "/dav/\"/></webdav></editorConfig>");
    try (EditorFixture editor = EditorFixture.start(PAGE, config)) {
      final EditorContext context = editor.bean().getContext();
      // A page that is not there: the server's answer is shown and the document stays.
      menu(editor, "Open from Server...");
      JDialog open = await("Open from Server");
      // fill types into the dialog's visible text fields in order, here only the page name.
      fill(open, "missing.html");
      press(open, "Open");
      final JDialog failed = await("");
      // The server's 404 status must reach the message shown to the user.
      assertTrue(question(failed), question(failed).contains("404"));
      press(failed, "OK");
      closed();
      assertTrue(editor.bean().getDocument().contains("<p>Mine</p>"));

      menu(editor, "Open from Server...");
      open = await("Open from Server");
      fill(open, name + ".html");
      press(open, "Open");
      closed();
      // A page opened from the server keeps its full URL as the document's file path.
      assertEquals(dav + "/dav/" + name + ".html", context.getFilePath());
      assertTrue(editor.bean().getDocument().contains("On the server"));

      // Save (Ctrl+S) goes back to the server, with a description.
      type(editor, "server", "edited ");
      key(editor, KeyEvent.VK_S, MENU);
      // The dialog is looked up again before pressing Save, because fill does not return it.
      fill(await("Save to Server"), "first edit");
      press(await("Save to Server"), "Save");
      closed();
      assertTrue(Files.readString(folder.resolve(name + ".html")).contains("On the edited server"));
      assertFalse(context.isModified());

      // Publish under a new name without extension.
      menu(editor, "Save to Server As...");
      final JDialog publish = await("Save to Server");
      // Two fields are filled in order: the new name, without an extension, and the description.
      fill(publish, name + "-pub", "published");
      press(publish, "Save");
      closed();
      // The server copy gets ".html" appended to the name that was given.
      assertTrue(Files.readString(folder.resolve(name + "-pub.html")).contains("On the edited server"));
    }
  }

  /** The key pressed in the document, as the user types it. */
  private static void key(final EditorFixture editor, final int code, final int modifiers) {
    later(() -> {
      final EditorPane pane = editor.bean().getContext().getDocument();
      // A KEY_PRESSED event with no character, sent straight to the document pane, is enough to
      // trigger the shortcut's binding.
      pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    });
  }

  private static void menu(final EditorFixture editor, final String item) {
    final JMenuItem found = editor.find(item, JMenuItem.class);
    later(found::doClick);
  }

  /** Text typed before the first occurrence of the word. */
  private static void type(final EditorFixture editor, final String word, final String text) throws Exception {
    editor.onEdt(() -> {
      final EditorPane pane = editor.bean().getContext().getDocument();
      // If the word is absent, indexOf returns -1 and setCaretPosition throws, failing the test at
      // this point.
      final int at = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(word);
      pane.setCaretPosition(at);
      // The text goes in through the document modifier with the caret's input attributes, so it
      // takes on the formatting at that spot.
      editor.bean().getDocumentModifier().insertString(at, pane.getInputAttributes(), text);
      return null;
    });
  }

  private static String read(final Path file, final EditorContext context) throws IOException {
    // UTF-8 is used when the context has no charset.
    return new String(Files.readAllBytes(file), context.getCharset() == null ? StandardCharsets.UTF_8 : context.getCharset());
  }
}
