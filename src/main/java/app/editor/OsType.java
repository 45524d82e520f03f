package app.editor;

/** The operating system family as {@link PlatformInfo} reports it. */
public enum OsType {
  WINDOWS, MAC, LINUX, OTHER;

  static OsType of(final OperatingSystem operatingSystem) {
    // Matches by constant name, so both enums must keep the same names, or valueOf throws
    // IllegalArgumentException.
    return valueOf(operatingSystem.name());
  }
}
