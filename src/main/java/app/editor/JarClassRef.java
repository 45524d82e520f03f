package app.editor;

/** A plugin class and the jar (an URL, maybe relative) it is loaded from; no jar means the editor's own classes. */
public final class JarClassRef {
  public final Optional<String> jarUrl;
  public final NonEmptyString className;

  /**
   * Instances are made through create.
   */
  private JarClassRef(final Optional<String> jarUrl, final NonEmptyString className) {
    this.jarUrl = jarUrl;
    this.className = className;
  }

  public static JarClassRef create(final Optional<String> jarUrl, final NonEmptyString className) {
    return new JarClassRef(jarUrl, className);
  }

  @Override
  public String toString() {
    // The class name comes first, then the jar as the Optional prints it.
    return className + " " + jarUrl;
  }
}
