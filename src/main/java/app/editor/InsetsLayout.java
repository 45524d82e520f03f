/*
 * Keeps a margin that never changes and applies it by giving the container a GridBagLayout with
 * the content filling all space inside the margin.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** Puts one component in a container with a margin around it. */
public final class InsetsLayout {
  private final Insets insets;

  private InsetsLayout(final Insets insets) {
    this.insets = insets;
  }

  public static InsetsLayout create() {
    return new InsetsLayout(new Insets(0, 0, 0, 0));
  }

  /**
   * Returns a new instance; the receiver keeps its own margin.
   */
  public InsetsLayout withInsets(final int top, final int left, final int bottom, final int right) {
    return new InsetsLayout(new Insets(top, left, bottom, right));
  }

  public void apply(final Container container, final Component content) {
    container.setLayout(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    // The constraints get their own copy, not the Insets this object holds.
    c.insets = (Insets) insets.clone();
    c.fill = GridBagConstraints.BOTH;
    // Weights of 1 with BOTH fill let the content take all extra space.
    c.weightx = 1.0;
    c.weighty = 1.0;
    container.add(content, c);
  }
}
