/*
 * A transparent panel meant as a scroll pane's view. It always takes the viewport's width, so only
 * vertical scrolling happens. It scrolls 16 pixels per unit and nearly a page per block.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/** A transparent panel for a scroll pane: as wide as the view, scrolled up and down only. */
public class ScrollContent extends JPanel implements Scrollable {
  private static final int UNIT = 16;

  public ScrollContent() {
    setOpaque(false);
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  @Override
  public int getScrollableUnitIncrement(final Rectangle visible, final int orientation, final int direction) {
    return UNIT;
  }

  @Override
  public int getScrollableBlockIncrement(final Rectangle visible, final int orientation, final int direction) {
    // A block moves the visible height less one unit, so one unit of the old page stays in view.
    // For example, a 200-pixel viewport scrolls by 184, and one under 32 pixels high still scrolls
    // by 16.
    return Math.max(UNIT, visible.height - UNIT);
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    // Tracking the width makes the panel exactly as wide as the viewport, so no horizontal bar is
    // needed.
    return true;
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }
}
