/*
 * Keeps comment highlights in step with the document. It refreshes at once when the pane's
 * document is replaced, and schedules a refresh through SwingTasks when HTML is pasted. Each
 * refresh re-reads every comment and passes the list to updateHighlights.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.PasteFilter;

import app.editor.SideEffect;
import app.editor.SwingTasks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * PasteFilter to take care of highlighting after pastes.
 */
public final class CommentPasteFilter implements PasteFilter, PropertyChangeListener {
  private CommentManager commentManager;

  public CommentPasteFilter(CommentManager commentManager) {
    this.commentManager = commentManager;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    // The property name is matched ignoring case, and the refresh runs at once here, not deferred.
    if ("document".equalsIgnoreCase(evt.getPropertyName())) refresh();
  }

  @Override
  public final String filterIn(String htmlIn) {
    // The pasted HTML is passed through unchanged and only serves as a signal to refresh later.
    scheduleRefresh();
    return htmlIn;
  }

  public final void scheduleRefresh() {
    SwingTasks.run(new SideEffect() { @Override public void runEffect() { refresh(); } });
  }

  /**
   * Re-reads the comments in the document and updates their highlights.
   */
  final void refresh() {
    List<CommentEntry> documentComments = commentManager.getComments();
    commentManager.updateHighlights(documentComments);
  }
}
