/*
 * Sets every child of the container to the same rectangle, the container's area inside its insets,
 * so the children overlap one above the other. Preferred and minimum sizes both come from size():
 * the largest child size in each dimension, plus the insets.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays every component of a layered pane over the whole pane, one above the other. */
public final class LayeredLayout implements LayoutManager {
  /**
   * No per-component state is kept: layout reads the container's children each time, so adding and
   * removing need no bookkeeping.
   */
  @Override
  public void addLayoutComponent(final String name, final Component component) {
  }

  @Override
  public void removeLayoutComponent(final Component component) {
  }

  @Override
  public Dimension preferredLayoutSize(final Container parent) {
    return size(parent, true);
  }

  @Override
  public Dimension minimumLayoutSize(final Container parent) {
    return size(parent, false);
  }

  @Override
  public void layoutContainer(final Container parent) {
    final Insets insets = parent.getInsets();
    final int width = parent.getWidth() - insets.left - insets.right;
    final int height = parent.getHeight() - insets.top - insets.bottom;
    for (final Component component : parent.getComponents()) {
      component.setBounds(insets.left, insets.top, width, height);
    }
  }

  /** The largest size of the components, plus the insets. */
  private static Dimension size(final Container parent, final boolean preferred) {
    int width = 0;
    int height = 0;
    for (final Component component : parent.getComponents()) {
      final Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
      // Width and height are maxed separately, so children of 100x20 and 40x60 give 100x60 before
      // the insets are added.
      width = Math.max(width, size.width);
      height = Math.max(height, size.height);
    }
    final Insets insets = parent.getInsets();
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }
}
