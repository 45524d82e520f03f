package app.editor;

import javax.swing.JLabel;

/**
 * The base of the editor's cell renderers: a label in the editor's look that, like Swing's own
 * renderers, skips the layout and repaint work a rubber stamp does not need.
 */
public class LabelBase extends JLabel {
  public LabelBase() {
    ComponentFactory.configure(this);
  }

  /**
   * Left empty, with the repaint and invalidate overrides below, so a value set for each cell
   * starts no layout or repaint.
   */
  @Override
  public void validate() {
  }

  @Override
  public void invalidate() {
  }

  @Override
  public void revalidate() {
  }

  @Override
  public void repaint(final long time, final int x, final int y, final int width, final int height) {
  }

  @Override
  public void repaint() {
  }

  @Override
  protected void firePropertyChange(final String name, final Object oldValue, final Object newValue) {
    // "text" still fires, so the label UI can rebuild its HTML view for HTML text. All other
    // property changes are dropped.
    if ("text".equals(name) || "labelFor".equals(name) || "displayedMnemonic".equals(name)) {
      super.firePropertyChange(name, oldValue, newValue);
    }
  }
}
