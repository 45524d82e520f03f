package app.editor;

/** The operating system, its version and the Java runtime version of a machine. */
public final class PlatformInfo {
  public final OsType osType;
  public final Editor.Version osVersion;
  public final Editor.Version runtimeVersion;

  PlatformInfo(final Editor editor) {
    // The operating system is mapped to OsType; both versions come straight from the editor.
    osType = OsType.of(editor.operatingSystem);
    osVersion = editor.osVersion;
    runtimeVersion = editor.version;
  }

  /**
   * The same test as Platform.isMacOs, kept here for callers holding a PlatformInfo.
   */
  public static boolean isMacOs(final Editor editor) {
    return Platform.isMacOs(editor);
  }
}
