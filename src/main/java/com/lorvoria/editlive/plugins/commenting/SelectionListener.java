package com.lorvoria.editlive.plugins.commenting;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** When the user moves the caret or changes the selection, the comment tooltip goes. */
final class SelectionListener implements CaretListener {
  private final CommentTooltipHandler handler;

  SelectionListener(final CommentTooltipHandler handler) {
    this.handler = handler;
  }

  @Override
  public void caretUpdate(final CaretEvent e) {
    // Only a visible tooltip is hidden, and the shown range's highlight is cleared with it.
    if (handler.getTooltip().isVisible()) {
      handler.hideTooltip();
      handler.getCommentModel().highlightRange(-1, -1);
    }
  }
}
