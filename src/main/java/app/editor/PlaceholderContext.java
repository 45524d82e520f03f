package app.editor;

import javax.swing.JPanel;

/** The panel where "Loading..." placeholders stand while something loads. */
public final class PlaceholderContext {
  final JPanel placeholders;

  PlaceholderContext(final JPanel placeholders) {
    this.placeholders = placeholders;
  }

  /** Takes the placeholders out again. */
  void clear() {
    // Revalidate before repaint, so the layout has shrunk by the time the panel is drawn.
    placeholders.removeAll();
    placeholders.revalidate();
    placeholders.repaint();
  }
}
