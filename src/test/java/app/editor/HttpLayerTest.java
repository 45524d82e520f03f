/*
 * Exercises the editor's HTTP client, image upload and repository listing against a WebDAV server
 * on loopback. Each test checks both the answers it gets and the lines of the server's access log,
 * which it reads under SERVERS. startEditor skips the class unless there is a display and the DAV
 * port takes a connection, then shows one editor in a frame whose config names the repository, and
 * that editor's context serves the upload and listing tests. Login dialogs are answered by a
 * daemon thread from answerLogins that polls the open windows. Sleeps and DialogUser.until handle
 * timing around max age and log writes.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.EditorFixture;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.registry.UserRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The HTTP layer on loopback, against servers/start.sh (README "Servers for the tests and tries"); skipped without them. */
public class HttpLayerTest {
  /**
   * Loopback address with the port from the environment, or the default.
   */
  private static final String DAV = "http://127.0.0.1:" + env("WEBDAV_PORT", "47180");
  private static final Path SERVERS = Paths.get(env("SERVERS_DIR", "/tmp/editor-servers"));
  /** An 8x8 PNG. */
  private static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4o6SEFTEMLQkAvM5EAT6yk8sAAAAASUVORK5CYII=");
  /** The cache and the logins live as long as the JVM: each run uses files of its own. */
  private static final long RUN = System.currentTimeMillis();
  /**
   * Temporary folder that holds the registry file, the page's base URL and the files to upload.
   */
  private static Path local;
  private static JFrame frame;
  private static EditorContext context;

  /** The environment's value of the server setting, or the default. */
  static String env(final String name, final String otherwise) {
    final String value = System.getenv(name);
    return value == null ? otherwise : value;
  }

  /** The editor with the WebDAV repository in its config. */
  @BeforeClass
  public static void startEditor() throws Exception {
    Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
    // answers only opens a socket; if nothing listens, every test of the class is skipped.
    Assume.assumeTrue("servers/start.sh has not run", answers(DAV));
    local = Files.createTempDirectory("http-test");
    final String config = "<editorConfig><mediaSettings><images><webdav><repository name='Test DAV' baseDir='"
        + DAV + "/dav/'/></webdav></images></mediaSettings></editorConfig>";
    final String html = "<html><body><p>Page</p></body></html>";
    // The registry is static, so it is set only when nothing has set it earlier in the JVM.
    if (EditorContext.getRegistry() == null) {
      EditorContext.setRegistry(new UserRegistry(local.resolve("registry.properties").toFile()));
    }
    final ELJBean bean = new ELJBean();
    SwingUtilities.invokeAndWait(() -> {
      try {
        // Every setting reads as null; the page's URL points into the temporary folder.
        bean.init(config, html, new SettingsSource() {
          public String get(final ConfigParam param) {
            return null;
          }

          public void recordAccess(final ConfigParam param) {
          }
        }, local.resolve("page.html").toUri().toURL(), null);
      } catch (final Exception e) {
        // The Runnable cannot throw checked exceptions, so a failed init is rethrown unchecked.
        throw new IllegalStateException(e);
      }
      frame = new JFrame();
      frame.add(bean);
      frame.setSize(900, 600);
      frame.setVisible(true);
    });
    // invokeAndWait has returned by now, so init has run before the context is read.
    context = bean.getContext();
  }

  @AfterClass
  public static void closeEditor() throws Exception {
    if (frame != null) {
      SwingUtilities.invokeAndWait(frame::dispose);
    }
  }

  @Test
  public void getIsCachedThenRevalidatedAfterMaxAge() throws Exception {
    final String path = "/dav/cached-" + RUN + ".html";
    // Writes straight into the server's document root, so the file can be fetched at the same
    // path.
    Files.write(SERVERS.resolve("www" + path), "<p>cached</p>".getBytes(StandardCharsets.UTF_8));
    final URL url = new URL(DAV + path);
    final HttpClientManager first = new HttpClientManager();
    assertEquals("<p>cached</p>", first.getString(url));
    assertTrue(first.getResponseStatus(), first.getResponseStatus().startsWith("200"));
    final HttpClientManager again = new HttpClientManager();
    // A new manager gets the body with an empty status, so it came from a cache shared across
    // instances without a request.
    assertEquals("<p>cached</p>", again.getString(url));
    assertEquals("", again.getResponseStatus());
    // Waits past the entry's max age, so the next get revalidates and gets 304.
    Thread.sleep(2500);
    assertEquals("<p>cached</p>", again.getString(url));
    assertTrue(again.getResponseStatus(), again.getResponseStatus().startsWith("304"));
    // Polls until the log shows both requests; exactly two lines, 200 then 304, also prove the
    // cached get sent nothing.
    DialogUser.until(() -> requests("GET " + path + " ").size() >= 2);
    final List<String> log = requests("GET " + path + " ");
    assertTrue(log.toString(), log.size() == 2 && log.get(0).contains(" 200 ") && log.get(1).contains(" 304 "));
  }

  @Test
  public void loginProtectedUrlPromptsThenSucceeds() throws Exception {
    final AtomicInteger prompts = new AtomicInteger();
    final Thread user = answerLogins(prompts, true);
    try {
      final String page = new HttpClientManager().getString(new URL(DAV + "/secure/private.html"));
      assertTrue(page, page != null && page.contains("Private page"));
      assertEquals(1, prompts.get());
    } finally {
      user.interrupt();
    }
  }

  /**
   * The page's images come through the HTTP layer: a cancelled login is asked once, one login serves
   * the page and a reopened page asks If-Modified-Since. At localhost, where no other test logs in.
   */
  @Test
  public void pageImagesLogInOnceAndAreAskedAgainIfModified() throws Exception {
    final String open = "/dav/page-" + RUN + ".png";
    final String secure = "/secure/page-" + RUN + ".png";
    Files.write(SERVERS.resolve("www" + open), PNG);
    Files.write(SERVERS.resolve("www" + secure), PNG);
    // Same port as DAV, under another host name.
    final String host = "http://localhost:" + new URL(DAV).getPort();
    final String page = "<html><body><p><img src=\"" + host + open + "\"><img src=\"" + host + secure + "\"></p></body></html>";
    final AtomicInteger prompts = new AtomicInteger();
    Thread user = answerLogins(prompts, false);
    try (EditorFixture editor = EditorFixture.start(page, null)) {
      DialogUser.until(() -> requests("GET " + secure + " ").size() >= 1);
      // Gives a second prompt or retry time to show up before counting.
      Thread.sleep(1000);
      assertEquals(1, prompts.get());
      // After Cancel the image is not requested again.
      assertEquals(1, requests("GET " + secure + " ").size());
      user.interrupt();
      user = answerLogins(prompts, true);
      // Each pass waits past max age and reloads the page: the first reload expects a logged-in
      // 200, the second a 304.
      for (final String answer : new String[] {" 200 ", " 304 "}) {
        Thread.sleep(2500);
        editor.onEdt(() -> {
          editor.bean().setDocument(page);
          return null;
        });
        DialogUser.until(() -> requests("GET " + secure + " ").stream().anyMatch(line -> line.contains(answer)));
      }
      // One cancelled prompt and one login, so the login served both reloads.
      assertEquals(2, prompts.get());
      final List<String> log = requests("GET " + open + " ");
      // The open image's first request carries no If-Modified-Since (ims "-") and gets 200; each
      // later one sends it and gets 304.
      assertTrue(log.toString(), log.size() >= 3 && log.get(0).contains(" 200 ims=\"-\"")
          && log.subList(1, log.size()).stream().allMatch(line -> line.contains(" 304 ") && !line.contains("ims=\"-\"")));
    } finally {
      user.interrupt();
    }
  }

  @Test
  public void putStoresTheImageInTheRepositoryWhichTheServerServes() throws Exception {
    final File file = Files.write(local.resolve("put-" + RUN + ".png"), PNG).toFile();
    // The repository is set only for this upload and cleared in finally, even if the upload
    // throws.
    context.setRepository(repository());
    try {
      new ImageUploadContext(context).uploadFile(file);
    } finally {
      context.setRepository(null);
    }
    final URL stored = new URL(DAV + "/dav/" + file.getName());
    // A width of 8 shows that the server serves back the uploaded PNG.
    assertEquals(8, new ImageIcon(new HttpClientManager(context).getImage(stored)).getIconWidth());
  }

  @Test
  public void webDavFolderListsInUrlChooserPanel() throws Exception {
    final String name = "listed-" + RUN + ".html";
    Files.write(SERVERS.resolve("www/dav/" + name), "<p>listed</p>".getBytes(StandardCharsets.UTF_8));
    final Repository repository = repository();
    final JTable table = DialogUser.onEdt(() -> {
      final UrlChooserPanel chooser = new UrlChooserPanel(null, (String[]) null, null);
      chooser.addRepository(repository);
      chooser.selectRepository(repository);
      return find(chooser, JTable.class);
    });
    // Polls until the table lists the new file and the server's "docs/" folder.
    DialogUser.until(() -> rows(table).contains(name) && rows(table).contains("docs/"));
  }

  /** The repository that the config names, as the image dialog reads it. */
  private static Repository repository() {
    // The first repository under that config key, with its base resolved against the document URL.
    return MediaConfigLoader.loadRepositories(context.getConfig(), "mediaSettings.images.webdav", context.getDocumentUrl()).get(0);
  }

  /** As a user would: fills each login dialog that shows with the server's login and presses OK, or presses Cancel. */
  private static Thread answerLogins(final AtomicInteger prompts, final boolean ok) {
    final Thread user = new Thread(() -> {
      final List<Window> seen = new ArrayList<Window>();
      while (!Thread.currentThread().isInterrupted()) {
        for (final Window window : Window.getWindows()) {
          // seen keeps a dialog that stays showing across polls from being counted and answered
          // twice.
          if (window instanceof CredentialsDialog && window.isShowing() && !seen.contains(window)) {
            seen.add(window);
            prompts.incrementAndGet();
            final CredentialsDialog dialog = (CredentialsDialog) window;
            // The dialog is filled and clicked on the event thread.
            SwingUtilities.invokeLater(() -> {
              find(dialog, JTextField.class).setText(env("WEBDAV_USER", "editor"));
              find(dialog, JPasswordField.class).setText(env("WEBDAV_PASSWORD", "secret"));
              // the button row holds OK, then Cancel
              ((JButton) dialog.getRootPane().getDefaultButton().getParent().getComponent(ok ? 0 : 1)).doClick();
            });
          }
        }
        try {
          Thread.sleep(100);
        } catch (final InterruptedException e) {
          // An interrupt during sleep clears the flag, so returning here is what ends the thread.
          return;
        }
      }
    });
    // A daemon thread that is never interrupted does not keep the JVM alive.
    user.setDaemon(true);
    user.start();
    return user;
  }

  /** Whether the server of the address takes a connection on loopback. */
  static boolean answers(final String url) {
    try (Socket socket = new Socket("127.0.0.1", new URL(url).getPort())) {
      return true;
    } catch (final IOException e) {
      return false;
    }
  }

  /** The access log's lines for the request, oldest first. */
  private static List<String> requests(final String request) {
    try {
      final List<String> lines = new ArrayList<String>();
      // The whole log is read on each call. The caller's trailing space stops a path from matching
      // a longer path that starts the same.
      for (final String line : Files.readAllLines(SERVERS.resolve("webdav/access.log"))) {
        if (line.contains(request)) {
          lines.add(line);
        }
      }
      return lines;
    } catch (final IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static List<String> rows(final JTable table) {
    final List<String> rows = new ArrayList<String>();
    for (int i = 0; i < table.getRowCount(); i++) {
      rows.add(String.valueOf(table.getValueAt(i, 0)));
    }
    return rows;
  }

  private static <T> T find(final Container root, final Class<T> type) {
    for (final Component child : root.getComponents()) {
      if (type.isInstance(child) && child.isVisible()) {
        return type.cast(child);
      }
      // Depth-first, returning the first visible match; visible, not showing, so a hidden parent
      // does not stop the search.
      final T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
