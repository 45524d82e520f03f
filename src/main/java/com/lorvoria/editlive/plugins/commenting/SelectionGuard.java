package com.lorvoria.editlive.plugins.commenting;

import app.editor.SideEffect;
import app.editor.SwingTasks;

import com.lorvoria.editlive.view.LorvoriaEditorPane;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Keeps the comment tooltip in place. A tooltip shown for a new comment (the selection cleared)
 * stays until the user moves the caret; one shown on hover is guarded only while it is being
 * built. Caret moves the guard makes itself are not passed on.
 */
final class SelectionGuard implements CaretListener {
  private final LorvoriaEditorPane pane;
  private final CaretListener listener;
  /**
   * blocked means the tooltip is guarded. pinned means it stays until the user moves the caret.
   * moving marks a caret move made here.
   */
  private boolean blocked;
  private boolean pinned;
  private boolean moving;

  SelectionGuard(final LorvoriaEditorPane pane, final CaretListener listener) {
    this.pane = pane;
    this.listener = listener;
    pane.addCaretListener(this);
  }

  boolean isBlocked() {
    return blocked;
  }

  /** Guards the tooltip; with clearSelection the selection is collapsed and the tooltip kept until the caret moves. */
  void block(final boolean clearSelection) {
    blocked = true;
    pinned = clearSelection;
    if (clearSelection) {
      moving = true;
      try {
        // Collapsing the selection fires caretUpdate. moving keeps that event from releasing the
        // guard.
        pane.setCaretPosition(pane.getSelectionEnd());
      } finally {
        moving = false;
      }
    } else {
      // Released by the task SwingTasks runs, unless a block(true) has pinned the guard by then.
      SwingTasks.run(new SideEffect() {
        @Override
        public void runEffect() {
          if (!pinned) {
            blocked = false;
          }
        }
      });
    }
  }

  /** Lets the tooltip go again. */
  void release() {
    blocked = false;
    pinned = false;
  }

  @Override
  public void caretUpdate(final CaretEvent e) {
    if (moving) {
      return;
    }
    // Any caret move not made here releases the guard before the listener sees it.
    release();
    listener.caretUpdate(e);
  }
}
