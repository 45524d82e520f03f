/*
 * Plays the host page for EditorApplet outside a browser. main gathers the page's parameters from
 * the arguments and the files, and hands them to the applet through the stub pageStub builds. It
 * shows the applet in a window, calls init and then start, and passes each line of standard input
 * to raiseEvent on a background thread. Closing the window prints the document's HTML, then stops
 * and destroys the applet and exits.
 */
package com.lorvoria.editlive.applets;

import app.editor.ConfigParam;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Does the host page's part for the applet: a window, the parameters (the document and, if given,
 * the config), init and start; on closing it prints the document's HTML.
 * Usage: Launcher document.html [config.xml] [parameter=value ...]
 */
public final class Launcher {
  private Launcher() {
  }

  public static void main(final String[] args) throws Exception {
    final Map<String, String> parameters = new HashMap<String, String>();
    // These defaults name the page functions that the applet calls after init and for jsCallback
    // text; a later name=value argument with the same key replaces them.
    parameters.put(ConfigParam.onInitComplete.getValue(), "onInitComplete");
    parameters.put(ConfigParam.onInitFailed.getValue(), "onInitFailed");
    parameters.put(ConfigParam.jsCallback.getValue(), "jsCallback");
    // After the document and the optional config, name=value arguments are more of the page's
    // parameters (ConfigParam), e.g. heightCallback=onHeight.
    final List<String> files = new ArrayList<String>();
    for (final String arg : args) {
      final int equals = arg.indexOf('=');
      // Only arguments after the first file can be parameters. "heightCallback=onHeight" has a key
      // matching \w+, so it becomes a parameter. "x-y=1" (hyphen in the key) and "=v" (equals sign
      // at index 0) count as files, so with more than two files the launcher stops with the usage
      // message.
      if (!files.isEmpty() && equals > 0 && arg.substring(0, equals).matches("\\w+")) {
        parameters.put(arg.substring(0, equals), arg.substring(equals + 1));
      } else {
        files.add(arg);
      }
    }
    if (files.isEmpty() || files.size() > 2) {
      System.err.println("Usage: Launcher document.html [config.xml] [parameter=value ...]");
      System.exit(2);
    }
    final Path document = Paths.get(files.get(0)).toAbsolutePath();
    // Files.readString reads the whole document as UTF-8 and passes the text as setXML.
    parameters.put(ConfigParam.setXML.getValue(), Files.readString(document));
    if (files.size() == 2) {
      parameters.put(ConfigParam.rawConfigurationFile.getValue(), Files.readString(Paths.get(files.get(1))));
    }

    final EditorApplet applet = new EditorApplet();
    final HostPage page = new HostPage(System.out);
    final URL documentBase = document.toUri().toURL();
    // The code base is the location the Launcher class was loaded from.
    final URL codeBase = Launcher.class.getProtectionDomain().getCodeSource().getLocation();
    applet.setStub(pageStub(documentBase, codeBase, parameters, page));

    final JFrame frame = new JFrame(document.getFileName().toString());
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.getContentPane().add(applet);
        frame.setSize(1000, 750);
        // The window listener does the closing itself, so the HTML is printed before the applet is
        // destroyed.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
          @Override
          public void windowClosing(final WindowEvent e) {
            // Prints nothing while the bean has no context.
            if (applet.getBean().getContext() != null) {
              System.out.println(applet.getBean().getDocument());
            }
            applet.stop();
            applet.destroy();
            frame.dispose();
            System.exit(0);
          }
        });
        frame.setVisible(true);
      }
    });
    // init runs on the main thread and itself waits for the editor to be built on the Swing
    // thread.
    applet.init();
    applet.start();
    // The page's JavaScript calling the editor: each line read from standard input raises the
    // event of that name, e.g. setBackgroundMode|ed1|#ffffff|none.
    final Thread pageCalls = new Thread(new Runnable() {
      public void run() {
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
          for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
              applet.raiseEvent(line.trim());
            }
          }
        } catch (final IOException e) {
          System.err.println("Standard input closed: " + e);
        }
      }
    }, "page calls");
    // As a daemon, the reader never keeps the program alive; closing the window ends it.
    pageCalls.setDaemon(true);
    pageCalls.start();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        frame.validate();
        frame.repaint();
      }
    });
  }

  /** The page's side of the applet: its addresses, its parameters and its context. */
  public static AppletStub pageStub(final URL documentBase, final URL codeBase, final Map<String, String> parameters,
      final AppletContext page) {
    return new AppletStub() {
      public boolean isActive() {
        return true;
      }

      public URL getDocumentBase() {
        return documentBase;
      }

      public URL getCodeBase() {
        return codeBase;
      }

      public String getParameter(final String name) {
        return parameters.get(name);
      }

      public AppletContext getAppletContext() {
        return page;
      }

      // Resize requests are ignored; the window's size decides.
      public void appletResize(final int width, final int height) {
      }
    };
  }
}
