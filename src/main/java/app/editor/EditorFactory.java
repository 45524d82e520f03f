package app.editor;

/** Makes the {@link Editor} that describes this machine, from the system properties. */
public final class EditorFactory {
  private EditorFactory() {
  }

  public static Editor create() {
    // A missing os.version or java.version gives an empty Version, with every part 0.
    return new Editor(OperatingSystem.fromName(System.getProperty("os.name")),
        Editor.Version.parse(System.getProperty("os.version")),
        Editor.Version.parse(System.getProperty("java.version")),
        // The browser plug-in sets this property for the code it hosts.
        System.getProperty("javaplugin.version") != null);
  }
}
