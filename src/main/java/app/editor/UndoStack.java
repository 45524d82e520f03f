/*
 * Keeps two lists of undo and redo entries, each limited to the newest 50 by dropping the oldest.
 * Pops return a labelled placeholder instead of failing when a list is empty.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure to represent undo\redo entries
 */
public final class UndoStack {
  private final List<UndoEntry> undoEntries = new ArrayList<UndoEntry>(51);
  private final List<UndoEntry> redoEntries = new ArrayList<UndoEntry>(51);

  public final void push(final UndoEntry entry, final boolean clearRedo) {
    Preconditions.checkNotNull(entry);
    undoEntries.add(entry);
    // On the 51st entry the oldest one, at index 0, is removed, so the size never exceeds 50.
    if (undoEntries.size() > 50) {
      undoEntries.remove(0);
    }
    // A new edit passes true to discard redo history; UndoHistory.redo passes false to keep it.
    if (clearRedo) {
      redoEntries.clear();
    }
  }

  public final void pushRedo(final UndoEntry entry) {
    Preconditions.checkNotNull(entry);
    redoEntries.add(entry);
    if (redoEntries.size() > 50) {
      redoEntries.remove(0);
    }
  }

  /**
   * The placeholder has a null value, so callers check the label before using it.
   */
  public final UndoEntry popRedo() {
    return redoEntries.isEmpty()
      ? new UndoEntry("Cannot Redo", null)
      : redoEntries.remove(redoEntries.size() - 1);
  }

  public final UndoEntry popUndo() {
    return undoEntries.isEmpty()
      ? new UndoEntry("Cannot Undo", null)
      : undoEntries.remove(undoEntries.size() - 1);
  }

  public final boolean hasUndo() {
      return !undoEntries.isEmpty();
  }

  public final boolean hasRedo() {
    return !redoEntries.isEmpty();
  }

  public final void clearRedo() {
    redoEntries.clear();
  }

  public final void clearAll() {
    undoEntries.clear();
    redoEntries.clear();
  }
}
