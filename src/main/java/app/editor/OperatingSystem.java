package app.editor;

/** The families of operating system the editor tells apart. */
public enum OperatingSystem {
  WINDOWS, MAC, LINUX, OTHER;

  /** The family of an {@code os.name} value such as "Windows 10", "Mac OS X" or "Linux". */
  public static OperatingSystem fromName(final String osName) {
    // Null counts as an empty name, which gives OTHER. The English locale keeps lower-casing from
    // depending on the default locale.
    final String name = osName == null ? "" : osName.toLowerCase(java.util.Locale.ENGLISH);
    // Windows and Mac are told by the start of the name, Linux anywhere in it.
    if (name.startsWith("windows")) {
      return WINDOWS;
    } else if (name.startsWith("mac") || name.startsWith("darwin")) {
      return MAC;
    } else if (name.contains("linux")) {
      return LINUX;
    }
    return OTHER;
  }
}
