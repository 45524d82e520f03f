package com.lorvoria.editlive.java2.editor;

import java.awt.Dimension;

import javax.swing.JPanel;

/** The panel above the editor that holds the toolbars; it can be kept from shrinking to nothing. */
final class NorthPanel extends JPanel {
  private final boolean ensureNonZeroSize;

  NorthPanel(final boolean ensureNonZeroSize) {
    this.ensureNonZeroSize = ensureNonZeroSize;
  }

  /** At least one pixel each way when asked to, so layouts that drop empty parts keep it. */
  @Override
  public Dimension getPreferredSize() {
    final Dimension size = super.getPreferredSize();
    if (ensureNonZeroSize) {
      // Only a zero side is raised: 0 by 30 becomes 1 by 30, and 200 by 30 stays.
      size.width = Math.max(size.width, 1);
      size.height = Math.max(size.height, 1);
    }
    return size;
  }
}
