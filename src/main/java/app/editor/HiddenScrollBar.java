/*
 * Scroll bar that paints nothing and reports zero for its preferred, minimum and maximum sizes, so
 * it keeps a working value model while taking no space.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JScrollBar;

public final class HiddenScrollBar extends JScrollBar {

  final private static Dimension EMPTY_SIZE = new Dimension(0, 0);

  // Paint nothing by overriding paint method
  public final void paint(Graphics graphic) {
    // Do nothing
  }

  public final Dimension getPreferredSize() {
    return EMPTY_SIZE;
  }

  public final Dimension getMinimumSize() {
    return EMPTY_SIZE;
  }

  public final Dimension getMaximumSize() {
    return EMPTY_SIZE;
  }
}
