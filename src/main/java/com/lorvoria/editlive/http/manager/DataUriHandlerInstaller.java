/*
 * Registers a JVM-wide URLStreamHandlerFactory that serves the "data" protocol through
 * DataUriConnection. For every other protocol it returns null, so java.net.URL falls back to its
 * default handlers. Callers use install, which runs a memoized side effect instead of registering
 * directly.
 */
package com.lorvoria.editlive.http.manager;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.DataUriConnection;
import app.editor.Errors;
import app.editor.Memoizers;
import app.editor.SideEffect;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class DataUriHandlerInstaller {

  private static final Log log = LogFactory.getLog(DataUriHandlerInstaller.class);

  private DataUriHandlerInstaller() {}

  private static final URLStreamHandler dataUriHandler = new URLStreamHandler() {
    protected final URLConnection openConnection(URL url) throws IOException {
      return DataUriConnection.open(url);
    }
  };

  private static final URLStreamHandlerFactory handlerFactory = new URLStreamHandlerFactory() {
    public final URLStreamHandler createURLStreamHandler(String protocol) {
      if("data".equals(protocol)) {
        return dataUriHandler;
      } else {
        return null;
      }
    }
  };

  // Installs the factory at most once
  private static final SideEffect installer = Memoizers.memoizeThunk(new SideEffect() {
    public final void runEffect() {
      try {
        // The JDK lets this factory be set only once per JVM and throws an Error on a second
        // attempt, which is why Error rather than Exception is caught; the failure is logged and
        // then rethrown through Errors.propagate.
        URL.setURLStreamHandlerFactory(handlerFactory);
      } catch (Error e) {
        log.error("Unable to set URL Stream Handler Factory in java.net.URL - it's already been set. Data URIs may not work.", e);
        Errors.propagate(e);
      }
    }
  });

  public static void install() {
    installer.runEffect();
  }

}
