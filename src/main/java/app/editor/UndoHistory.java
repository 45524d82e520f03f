/*
 * Tracks editor undo and redo on top of an UndoStack. Edits reported through noteChange are
 * grouped until commitPending stores the pending label and caret state as one undo entry. Undo and
 * redo swap the editor's current state between the two stacks, and each change broadcasts whether
 * undo and redo are possible.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorPane;

public final class UndoHistory {
  private final UndoStack history = new UndoStack();
  private final EditorEventSource broadcaster;
  private final Supplier<EditorPane> editorSupplier;
  private final Consumer<Boolean> dirtyListener;
  /**
   * Non-null while edits have been noted but not yet committed; broadcastState counts that as undo
   * being possible.
   */
  private String marker;
  private String pendingLabel;
  private CaretState pendingValue;

  public UndoHistory(final EditorEventSource broadcaster, final Supplier<EditorPane> editorSupplier, final Consumer<Boolean> dirtyListener) {
    this.broadcaster = broadcaster;
    this.editorSupplier = editorSupplier;
    this.dirtyListener = dirtyListener;
  }

  public final void recordChange(final String label, final CaretState value) {
    final UndoEntry entry = new UndoEntry(label, value);
    history.push(entry, true);
    broadcaster.broadcastSimpleEvent(230);
  }

  public final void undo() {
    final UndoEntry entry1 = history.popUndo();
    // An empty stack yields a placeholder labelled "Cannot Undo", so nothing is restored; a real
    // entry with exactly that label is skipped the same way.
    if (entry1.getLabel() == null
      || !"Cannot Undo".equals(entry1.getLabel())) {

      final UndoTarget handler = editorSupplier.get();
      // The current state is saved for redo before restoring, so redo can return to it.
      final UndoEntry entry2 = new UndoEntry(handler.getLabel(), handler.getValue());
      history.pushRedo(entry2);
      handler.restore(entry1);
      handler.requestFocus();
    }
    broadcastState();
  }

  public final void redo() {
    final UndoEntry entry = history.popRedo();
    if (entry.getLabel() == null
      || !"Cannot Redo".equals(entry.getLabel())) {

      final UndoTarget handler = editorSupplier.get();
      // Pushing with false keeps the remaining redo entries, so several redos can follow in a row.
      history.push(new UndoEntry(handler.getLabel(), handler.getValue()), false);
      dirtyListener.apply(true);
      handler.reapply(entry);
      broadcastState();
    }
    broadcastState();
  }

  public final void broadcastState() {
    broadcaster.broadcastEvent(new TextEvent(this, 1, String.valueOf(history.hasUndo()
          || marker != null), 0));
    broadcaster.broadcastEvent(new TextEvent(this, 0, String.valueOf(history.hasRedo()), 0));
  }

  public final void reset() {
    // The pending label and value are left in place.
    history.clearAll();
    marker = null;
  }

  public final void setPending(final String label, final CaretState value) {
    pendingLabel = label;
    pendingValue = value;
  }

  public final void noteChange(final UndoTarget handler) {
    // On the first edit of a group, the handler's current state becomes the pending value and redo
    // entries are dropped.
    if (marker == null) {
      pendingValue = handler.getValue();
      history.clearRedo();
      broadcastState();
    } else if (!marker.equals("some string that used to be \"htmlpane\" but was probably only relevant to ELX")) {
      commitPending(handler);
    }
    marker = "some string that used to be \"htmlpane\" but was probably only relevant to ELX";
    dirtyListener.apply(true);
  }

  public final void commitPending(final UndoTarget handler) {
    // With nothing noted, only the pending value is refreshed. Otherwise the pending entry is
    // pushed (clearing redo) and the pending slot restarts from the handler's current label and
    // state.
    if (marker == null) {
      pendingValue = handler.getValue();
    } else {
      marker = null;
      recordChange(pendingLabel, pendingValue);
      broadcastState();
      setPending(handler.getLabel(), handler.getValue());
    }
  }

  /**
   * Unlike broadcastState, this ignores noted edits that are not yet committed.
   */
  public final boolean canUndo() {
    return history.hasUndo();
  }

  public final boolean canRedo() {
    return history.hasRedo();
  }
}
