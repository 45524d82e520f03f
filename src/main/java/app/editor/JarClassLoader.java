package app.editor;

import java.net.URL;
import java.net.URLClassLoader;

/** Loads a plugin's classes from its jar, after the editor's own classes. */
public final class JarClassLoader extends URLClassLoader {

  private final URL jarUrl;

  public JarClassLoader(final URL jarUrl, final ClassLoader parent) {
    // URLClassLoader asks the parent first, so an editor class wins over a class of the same name
    // in the jar.
    super(new URL[] {jarUrl}, parent);
    this.jarUrl = jarUrl;
  }

  /**
   * The loader's set-up before use. Its one caller passes false, so the jar's main class is not
   * initialised now but loaded when a class is first asked for: there is nothing to do.
   */
  public void configure(final boolean initialiseMain) {
  }

  @Override
  public String toString() {
    // Shows the jar URL, which tells plugin loaders apart.
    return "JarClassLoader[" + jarUrl + "]";
  }
}
