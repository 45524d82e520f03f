package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the machine the editor runs on: the operating system and its version, the Java
 * version, and whether it runs inside a browser's Java plug-in. Not the text editor.
 */
public final class Editor {
  public final OperatingSystem operatingSystem;
  public final Version osVersion;
  /** The version of the Java runtime, e.g. 17.0.8 or 1.6.0.29. */
  public final Version version;
  /** True when a browser's Java plug-in hosts the editor. */
  public final boolean embedded;

  public Editor(final OperatingSystem operatingSystem, final Version osVersion, final Version version,
      final boolean embedded) {
    this.operatingSystem = operatingSystem;
    this.osVersion = osVersion;
    this.version = version;
    this.embedded = embedded;
  }

  /** The major Java version: 6 for 1.6.0_29, 17 for 17.0.8. */
  public int javaFeature() {
    // With an empty version (no number read) every part is 0, so this gives 0.
    return version.part(0) == 1 ? version.part(1) : version.part(0);
  }

  @Override
  public String toString() {
    return operatingSystem + " " + osVersion + ", Java " + version + (embedded ? ", embedded" : "");
  }

  /** A dotted version number, compared part by part; missing parts count as 0. */
  public static final class Version {
    /**
     * Empty when the text is null or does not start with a number.
     */
    private final int[] parts;

    private Version(final int[] parts) {
      this.parts = parts;
    }

    /** Reads the leading numbers of a text such as "10.15.7", "1.6.0_29" or "17.0.8+7". */
    public static Version parse(final String text) {
      final List<Integer> parts = new ArrayList<Integer>();
      if (text != null) {
        for (final String part : text.split("[._+-]")) {
          if (!part.matches("\\d+")) {
            break;
          }
          parts.add(Integer.valueOf(part));
        }
      }
      final int[] result = new int[parts.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = parts.get(i).intValue();
      }
      return new Version(result);
    }

    public int part(final int index) {
      return index < parts.length ? parts[index] : 0;
    }

    /**
     * Decided at the first part that differs, with missing parts as 0. 10.15 is at least 10.15.0
     * and not at least 10.15.1. With no required parts the result is true.
     */
    public boolean isAtLeast(final int... required) {
      for (int i = 0; i < required.length; i++) {
        if (part(i) != required[i]) {
          return part(i) > required[i];
        }
      }
      return true;
    }

    /** The comparison of {@link #isAtLeast}, worked out when asked for. */
    public Supplier<Boolean> atLeast(final int... required) {
      return new Supplier<Boolean>() {
        @Override
        public Boolean get() {
          return Boolean.valueOf(isAtLeast(required));
        }
      };
    }

    @Override
    public String toString() {
      final StringBuilder text = new StringBuilder();
      for (int i = 0; i < parts.length; i++) {
        // Parts are joined by dots whatever separated them, so "1.6.0_29" prints as 1.6.0.29.
        text.append(i == 0 ? "" : ".").append(parts[i]);
      }
      return text.toString();
    }
  }
}
