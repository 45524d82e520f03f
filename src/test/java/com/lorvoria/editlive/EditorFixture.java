package com.lorvoria.editlive;

import app.editor.ConfigParam;
import app.editor.TaskScheduler;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.applets.HostPage;
import com.lorvoria.editlive.applets.Launcher;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.registry.UserRegistry;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/** Starts the editor for a test as Launcher does: the applet with its parameters in a frame, the page a buffer. */
public final class EditorFixture implements AutoCloseable {
  private final EditorApplet applet = new EditorApplet();
  /** What the page stand-in was called with. */
  private final ByteArrayOutputStream page = new ByteArrayOutputStream();
  private final JFrame frame = new JFrame();

  private EditorFixture() {
  }

  /** The editor showing html, with the config XML (null: the default config). */
  public static EditorFixture start(final String html, final String configXml) throws Exception {
    return start(parameters(html, configXml), null);
  }

  /** The page's parameters as Launcher gives them: the document, the config if any, onInitComplete. */
  public static Map<String, String> parameters(final String html, final String configXml) {
    final Map<String, String> parameters = new HashMap<String, String>();
    // The document goes in as setXML. With no config XML, the editor uses its default config.
    parameters.put(ConfigParam.setXML.getValue(), html);
    if (configXml != null) {
      parameters.put(ConfigParam.rawConfigurationFile.getValue(), configXml);
    }
    // onInitComplete is always set, so the page buffer records the start callback.
    parameters.put(ConfigParam.onInitComplete.getValue(), "onInitComplete");
    return parameters;
  }

  /** The editor started with the page's parameters; the listener (may be null) hears its events from init on. */
  public static EditorFixture start(final Map<String, String> parameters, final EventListener listener) throws Exception {
    // The registry is shared by every fixture in the JVM, and a temporary one is made only when
    // none is set yet.
    if (EditorContext.getRegistry() == null) {
      final File registry = File.createTempFile("registry", ".properties");
      registry.deleteOnExit();
      EditorContext.setRegistry(new UserRegistry(registry));
    }
    final EditorFixture fixture = new EditorFixture();
    // Every call the applet makes to the page is printed here as UTF-8 and read back by pageCalls.
    final HostPage page = new HostPage(new PrintStream(fixture.page, true, StandardCharsets.UTF_8));
    // A new temporary directory per start gives the document a file: base, which relative links
    // resolve against.
    final URL documentBase = Files.createTempDirectory("doc").resolve("doc.html").toUri().toURL();
    final URL codeBase = EditorApplet.class.getProtectionDomain().getCodeSource().getLocation();
    fixture.applet.setStub(Launcher.pageStub(documentBase, codeBase, parameters, page));
    if (listener != null) {
      // The listener is added before init so that it hears the start-up events.
      fixture.bean().addPageListener(listener);
    }
    // The frame is shown before init, so init runs with the applet already in a visible window.
    fixture.onEdt(() -> {
      fixture.frame.getContentPane().add(fixture.applet);
      fixture.frame.setSize(1000, 750);
      fixture.frame.setVisible(true);
      return null;
    });
    fixture.applet.init();
    fixture.applet.start();
    // The plug-ins load on the background thread after init; they may restyle the document.
    final CountDownLatch loaded = new CountDownLatch(1);
    // The latch task is queued behind the work already scheduled, and the await blocks until it
    // has run.
    TaskScheduler.schedule((Runnable) loaded::countDown);
    loaded.await();
    // Layout is redone after any restyling by the plug-ins.
    fixture.onEdt(() -> {
      fixture.frame.validate();
      return null;
    });
    // A start that failed inside init is reported here rather than by a later
    // NullPointerException.
    if (fixture.bean().getEditorPanel() == null) {
      throw new IllegalStateException("The editor did not start");
    }
    return fixture;
  }

  public ELJBean bean() {
    return applet.getBean();
  }

  /** Runs the work on the Swing thread after everything queued before it, and gives its result. */
  public <T> T onEdt(final Callable<T> work) throws Exception {
    final FutureTask<T> task = new FutureTask<T>(work);
    // Do not call this from the Swing thread, because invokeAndWait throws there.
    SwingUtilities.invokeAndWait(task);
    try {
      return task.get();
    } catch (ExecutionException e) {
      // The work's own exception reaches the test unwrapped. An Error cause stays wrapped in the
      // ExecutionException.
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }

  /** The toolbar button or menu item (not a menu) of the editor with this text or name. */
  public <T extends AbstractButton> T find(final String textOrName, final Class<T> type) {
    return find(applet, textOrName, type);
  }

  private static <T extends AbstractButton> T find(final Component root, final String textOrName, final Class<T> type) {
    // Menus themselves never match. A button matches by its text or by its component name.
    if (type.isInstance(root) && !(root instanceof JMenu) && (textOrName.equals(((AbstractButton) root).getText()) || textOrName.equals(root.getName()))) {
      return type.cast(root);
    }
    // A JMenu's items sit in its popup, reached through getMenuComponents.
    final Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
        : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
    for (final Component child : children) {
      final T found = find(child, textOrName, type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  public String pageCalls() {
    return new String(page.toByteArray(), StandardCharsets.UTF_8);
  }

  public void close() throws Exception {
    // The order is stop, then destroy, then disposing the frame on the Swing thread.
    applet.stop();
    applet.destroy();
    onEdt(() -> {
      frame.dispose();
      return null;
    });
  }
}
