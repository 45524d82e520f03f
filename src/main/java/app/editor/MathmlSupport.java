package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.config.EditorConfig;

import app.mathml.PlainMathml;

/** Whether equations can be drawn (a renderer is there and the licence has the equation editor). */
public final class MathmlSupport {
  /**
   * Held as a name, so availability can be tested without linking the class.
   */
  private static final String ENGINE = "app.mathml.PlainMathml";

  private MathmlSupport() {
  }

  /** The renderer in the pane's font; null when there is no renderer. */
  public static PlainMathml createRenderer(final EditorPane pane, final EditorConfig config) {
    if (!isAvailable()) {
      return null;
    }
    // The family of the pane's font, or null when there is no pane.
    return new PlainMathml(pane == null ? null : pane.getFont().getFamily());
  }

  /** The licence's equation editor; whenUnlicensed when no licence is known. */
  public static boolean isEnabled(final EditorContext context, final boolean whenUnlicensed) {
    final License license = context == null ? null : context.getLicense();
    return license == null ? whenUnlicensed : license.isEqEditor();
  }

  public static boolean isAvailable() {
    try {
      // Loads without initializing, so no static code of the renderer runs for the check.
      Class.forName(ENGINE, false, MathmlSupport.class.getClassLoader());
      return true;
    } catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }
}
