/*
 * Adds the toolkit's desktop text-rendering hints to a graphics context when both are available.
 */
package app.editor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

public final class GraphicsHints {

  public static void applyDesktopHints(Graphics graphics) {
    @SuppressWarnings("unchecked")
    final Map<RenderingHints.Key, ?> desktopHints = (Map<RenderingHints.Key, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
    // Only a Graphics2D accepts rendering hints, and the property is null when the desktop
    // supplies none; in either case graphics is left unchanged.
    if (graphics instanceof Graphics2D && desktopHints != null) {
      ((Graphics2D) graphics).addRenderingHints(desktopHints);
    }
  }

}
