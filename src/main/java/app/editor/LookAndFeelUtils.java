package app.editor;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/** Facts about the Swing look and feel in use. */
public final class LookAndFeelUtils {
  private LookAndFeelUtils() {
  }

  public static LookAndFeel getLookAndFeel() {
    return UIManager.getLookAndFeel();
  }

  /** The look of the operating system, e.g. Windows or Aqua. */
  public static boolean isNativeLookAndFeel() {
    final LookAndFeel lookAndFeel = getLookAndFeel();
    // UIManager may have no look and feel set; that counts as not native.
    return lookAndFeel != null && lookAndFeel.isNativeLookAndFeel();
  }

  /** Any look other than Swing's own cross-platform one, whose buttons may ignore the background. */
  public static boolean usesCustomLookAndFeel() {
    final LookAndFeel lookAndFeel = getLookAndFeel();
    // Compared by class name, so even a subclass of the cross-platform look counts as custom.
    return lookAndFeel != null
        && !UIManager.getCrossPlatformLookAndFeelClassName().equals(lookAndFeel.getClass().getName());
  }
}
