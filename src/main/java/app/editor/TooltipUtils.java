/*
 * Sets a component's tooltip by passing the text straight to setToolTipText.
 */
package app.editor;

import javax.swing.JComponent;

/** Sets tooltips on components. */
public final class TooltipUtils {

  private TooltipUtils() {
  }

  public static void setTooltip(final JComponent component, final String text) {
    component.setToolTipText(text);
  }
}
