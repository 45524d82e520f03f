/*
 * Immutable undo record that pairs a display label with the caret state to restore; either may be
 * null.
 */
package app.editor;

public final class UndoEntry {
  private final CaretState value;
  private final String label;

  public UndoEntry(final String label, final CaretState value) {
    this.value = value;
    this.label = label;
  }

  public final String getLabel() {
    return label;
  }

  public final CaretState getValue() {
    return value;
  }
}
