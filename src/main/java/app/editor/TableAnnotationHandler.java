/*
 * Remembers which table element is marked and whether the mark is shown, and reports whether a
 * given element is that table while it is visible.
 */
package app.editor;

import javax.swing.text.Element;

/** Which table the table annotation frames, and whether it shows. */
public final class TableAnnotationHandler {
  /**
   * Volatile, so a write from one thread is seen by a read on another.
   */
  private volatile Element table;
  private volatile boolean visible;

  public TableAnnotationHandler(final Element table, final boolean visible) {
    this.table = table;
    this.visible = visible;
  }

  public void mark(final Element table) {
    this.table = table;
  }

  public void setVisible(final boolean visible) {
    this.visible = visible;
  }

  public boolean isMarked(final Element element) {
    // Compares identity, not equals; while hidden, or for null, the result is false.
    return visible && element != null && element == table;
  }
}
