package app.editor;

import java.awt.Toolkit;

import javax.swing.UIManager;

/** Tests of the platform an {@link Editor} describes, and the platform facts the UI depends on. */
public final class Platform {
  private Platform() {
  }

  /**
   * Every no-argument test here describes the default instance, never an editor passed elsewhere.
   */
  private static Editor current() {
    return PlatformDefaults.DEFAULT_INSTANCE;
  }

  public static OperatingSystem getOperatingSystem() {
    return current().operatingSystem;
  }

  /** The Java version and vendor and the operating system, as shown in the About dialog. */
  public static String getVersion() {
    return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + "), "
        + System.getProperty("os.name") + " " + System.getProperty("os.version");
  }

  /** A development build has no plain dotted version number, and passes every version check. */
  public static boolean isDevelopmentVersion(final String version) {
    // Null or anything but dot-separated digits counts as a development build, e.g. "2.1.3" is a
    // release and "2.1-SNAPSHOT" is not.
    return version == null || !version.matches("\\d+(\\.\\d+)*");
  }

  public static boolean isWindows(final Editor editor) {
    return editor.operatingSystem == OperatingSystem.WINDOWS;
  }

  public static boolean isVistaOrHigher(final Editor editor) {
    // Windows reports Vista as 6.0, so every later Windows version passes too.
    return isWindows(editor) && editor.osVersion.isAtLeast(6, 0);
  }

  /** The classic (unthemed) Windows look, where the desktop reports no active visual style. */
  public static boolean isWindowsClassic(final Editor editor) {
    // Only a TRUE desktop property counts as themed, so a missing or null property counts as
    // classic.
    return isWindows(editor)
        && !Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
  }

  public static boolean isMac(final Editor editor) {
    return editor.operatingSystem == OperatingSystem.MAC;
  }

  public static boolean isMacOs(final Editor editor) {
    return isMac(editor);
  }

  public static boolean isMacPlatform(final Editor editor) {
    return isMac(editor);
  }

  public static boolean isPlatform(final Editor editor) {
    return isMac(editor);
  }

  public static boolean isMacOsX5OrAbove(final Editor editor) {
    // Any version from 10.5 on passes, e.g. 10.6 and 10.9.
    return isMac(editor) && editor.osVersion.isAtLeast(10, 5);
  }

  public static boolean isMacOsX6OrAbove(final Editor editor) {
    return isMac(editor) && editor.osVersion.isAtLeast(10, 6);
  }

  /** A Mac whose Swing look and feel is the native one. */
  public static boolean isMacNativeLook(final Editor editor) {
    // The null check keeps this false, not failing, before any look and feel is installed.
    return isMac(editor) && UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().isNativeLookAndFeel();
  }

  /** The editor runs in a browser's Java plug-in. */
  public static boolean isEmbedded(final Editor editor) {
    return editor.embedded;
  }

  public static boolean isMacBrowser(final Editor editor) {
    return isMac(editor) && isEmbedded(editor);
  }

  public static boolean isJava6(final Editor editor) {
    // An exact match, so a Java 8 runtime is neither Java 6 nor Java 7.
    return editor.javaFeature() == 6;
  }

  public static boolean isJava7(final Editor editor) {
    return editor.javaFeature() == 7;
  }

  public static boolean isJava7OrAbove(final Editor editor) {
    return editor.javaFeature() >= 7;
  }

  /** A runtime older than Java 7. */
  public static boolean isLegacy(final Editor editor) {
    // True for Java 6 and for anything below 7.
    return !isJava7OrAbove(editor);
  }

  /** Whether the panels may be wrapped in grid-bag panels. */
  public static boolean supportsGrid(final Editor editor) {
    return !isLegacy(editor);
  }

  /** Mac menus carry no mnemonics and its buttons bring their own margins. */
  public static boolean isCompact(final Editor editor) {
    return isMac(editor);
  }

  /** Mac toolbar buttons are wide, so they lose a few pixels. */
  public static boolean isCompactToolbar(final Editor editor) {
    return isMac(editor);
  }

  /** Windows toolbars show flat buttons, sized to their icon. */
  public static boolean isFlatToolbar(final Editor editor) {
    return isWindows(editor);
  }

  /** The native Mac capsule (segmented) buttons. */
  public static boolean isCapsuleCompatible(final Editor editor) {
    return isMac(editor);
  }

  /** Mac combo boxes need room for their wide arrow. */
  public static boolean needsWideCombo(final Editor editor) {
    return isMac(editor);
  }

  /** The native Mac tabs sit centred at the edge of the pane. */
  public static boolean usesNativeTabs(final Editor editor) {
    return isMacNativeLook(editor);
  }

  /** Mac dialogs put Cancel before OK. */
  public static boolean usesReversedButtons(final Editor editor) {
    return isMac(editor);
  }

  /** A disabled field on a Mac still takes typing unless it is read-only too. */
  public static boolean isEditingAllowed() {
    // Uses the default instance because no editor is passed, and is false on a Mac.
    return !isMac(current());
  }

  /**
   * The same answer as isEditingAllowed: false on a Mac.
   */
  public static boolean isSupported() {
    return isEditingAllowed();
  }
}
