package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/** Loads a plugin's classes from its jar, after the editor's own classes. */
public final class JarClassLoader extends URLClassLoader {
  private static final Log log = LogFactory.getLog(JarClassLoader.class);

  private final URL jarUrl;

  public JarClassLoader(final URL jarUrl, final ClassLoader parent) {
    super(new URL[] {jarUrl}, parent);
    this.jarUrl = jarUrl;
  }

  /**
   * With initialiseMain, the class the jar's manifest names as Main-Class is loaded and
   * initialised now, so its static set-up runs; without, nothing happens until a class is asked for.
   */
  public void configure(final boolean initialiseMain) {
    if (!initialiseMain) {
      return;
    }
    try {
      final JarURLConnection connection = (JarURLConnection) new URL("jar:" + jarUrl.toExternalForm() + "!/").openConnection();
      final Manifest manifest = connection.getManifest();
      final String main = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
      if (main != null) {
        Class.forName(main.trim(), true, this);
      }
    } catch (final IOException | ClassNotFoundException | LinkageError e) {
      log.error("Unable to initialise the main class of " + jarUrl, e);
    }
  }

  @Override
  public String toString() {
    return "JarClassLoader[" + jarUrl + "]";
  }
}
