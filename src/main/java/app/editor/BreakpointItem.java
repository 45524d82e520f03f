/*
 * Value holder with final fields pairing a preset's display label and icon with its width;
 * instances come only from the static create factory.
 */
package app.editor;

import javax.swing.Icon;

public final class BreakpointItem {
  
  public static BreakpointItem create(final String label, final Icon icon, final Integer width) {
    return new BreakpointItem(label, icon, width);
  }

  public final String label;
  public final Icon icon;
  public final Integer width;
  
  private BreakpointItem(final String label, final Icon icon, final Integer width) {
    this.label = label;
    this.icon = icon;
    this.width = width;
  }
}
