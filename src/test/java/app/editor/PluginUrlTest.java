/*
 * Builds a small plug-in on disk, serves it from a local HTTP server, and starts the editor with
 * the PluginUrls parameter pointing at its descriptor. The plug-in source in PLUGIN registers a
 * Greet action labelled "Greet Reader" and answers it by inserting bold text at the cursor. jar
 * compiles that source against the editor's classes and packs the class into greet.jar. The test
 * then waits for the server with awaitListening, checks that the descriptor's script reached the
 * page, and runs the menu item.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.EditorFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JMenuItem;
import javax.swing.text.Document;
import javax.tools.ToolProvider;

import org.junit.Test;

/** A plug-in given by URL (PluginUrls) from a server on loopback: its script reaches the page, its menu item runs. */
public class PluginUrlTest {
  /** The plug-in, compiled here so that its class comes only from the served jar. */
  private static final String PLUGIN = "package greet;\n"
      + "import app.editor.ActionProperties;\n"
      + "import com.lorvoria.editlive.ELJBean;\n"
      + "import com.lorvoria.editlive.common.TextEvent;\n"
      + "public class GreetPlugin extends com.lorvoria.editlive.plugins.SafeLoadingPlugin\n"
      + "    implements com.lorvoria.editlive.common.EventListener {\n"
      + "  public GreetPlugin(ELJBean bean) { super(bean, \"7.2\", \"greet\"); }\n"
      + "  protected void editorInitialized() {\n"
      + "    getBean().getActionController().updateAction(\"Greet\", new ActionProperties((java.net.URL) null, \"Greet Reader\"));\n"
      + "    getBean().getEventBroadcaster().registerBeanEditorListener(this);\n"
      + "  }\n"
      + "  public void raiseEvent(TextEvent e) {\n"
      + "    if (e.isRaiseEventAction(\"Greet\")) { e.setHandled(true); getBean().insertHTMLAtCursor(\"<b>Welcome</b>\"); }\n"
      + "  }\n"
      + "}\n";

  @Test
  public void aPluginByUrlAddsItsMenuItemWhichRuns() throws Exception {
    final Path served = Files.createTempDirectory("plugin");
    // The descriptor names the jar and the plug-in class, a script to run on the page, and a menu
    // item for the Greet action.
    Files.writeString(served.resolve("greet.xml"), "<plugin><advancedapis jar=\"greet.jar\" class=\"greet.GreetPlugin\"/>"
        + "<script src=\"greet.js\"/><menu><menuItem name=\"Greet\"/></menu></plugin>");
    Files.writeString(served.resolve("greet.js"), "greeted = true;");
    jar(served);
    final int port;
    // Binding to port 0 lets the system choose a free port, which is read and released for the
    // server to use.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // Python's built-in http.server serves the temporary directory on loopback only, with its
    // output written to server.log there.
    final Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "--bind", "127.0.0.1")
        .directory(served.toFile()).redirectErrorStream(true).redirectOutput(served.resolve("server.log").toFile()).start();
    try {
      awaitListening(port);
      final Map<String, String> parameters = EditorFixture.parameters("<html><body><p>Hello</p></body></html>", null);
      // The descriptor's URL is passed through the PluginUrls parameter.
      parameters.put(ConfigParam.PluginUrls.getValue(), "http://127.0.0.1:" + port + "/greet.xml");
      try (EditorFixture editor = EditorFixture.start(parameters, null)) {
        // The script's text must appear among the page calls as an eval, which shows it was
        // fetched and run.
        assertTrue(editor.pageCalls(), editor.pageCalls().contains("eval[greeted = true;]"));
        editor.onEdt(() -> {
          final Document document = editor.bean().getEditorPane().getDocument();
          // Puts the caret after "Hello", which is 5 characters long, so the menu item inserts
          // right there.
          editor.bean().getEditorPane().setCaretPosition(document.getText(0, document.getLength()).indexOf("Hello") + 5);
          editor.find("Greet Reader", JMenuItem.class).doClick();
          return null;
        });
        // The plug-in's raiseEvent inserts the bold text at the caret.
        assertEquals("<p>Hello<b>Welcome</b></p>", editor.bean().getBody().trim());
      }
    } finally {
      // Stops the server process even if the test fails.
      server.destroy();
    }
  }

  private static void jar(final Path dir) throws IOException {
    final Path source = Files.createDirectories(dir.resolve("src/greet")).resolve("GreetPlugin.java");
    Files.writeString(source, PLUGIN);
    final Path classes = Files.createDirectories(dir.resolve("classes"));
    // The class path entry, a jar or a directory, that ELJBean was loaded from, so the plug-in
    // compiles against the editor's classes.
    final String editorClasses = new File(ELJBean.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
    // The system compiler returns 0 on success; the null streams use the process's standard input,
    // output and error.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
        "-d", classes.toString(), "-cp", editorClasses, source.toString()));
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(dir.resolve("greet.jar").toFile()))) {
      // Only the compiled class goes into the jar, under its package path.
      out.putNextEntry(new JarEntry("greet/GreetPlugin.class"));
      out.write(Files.readAllBytes(classes.resolve("greet/GreetPlugin.class")));
    }
  }

  private static void awaitListening(final int port) throws InterruptedException {
    // Tries to connect up to 100 times, 100 ms apart, for about 10 seconds; the first connection
    // that succeeds means the server is listening.
    for (int i = 0; i < 100; i++) {
      try (Socket socket = new Socket("127.0.0.1", port)) {
        return;
      } catch (IOException notYet) {
        Thread.sleep(100);
      }
    }
    throw new AssertionError("The plug-in server did not start");
  }
}
