/*
 * Editor side of undo, which restores or reapplies entries and reports its current state.
 */
package app.editor;

public interface UndoTarget {
  void restore(UndoEntry entry);

  void reapply(UndoEntry entry);

  String getLabel();

  CaretState getValue();

  void requestFocus();
}
