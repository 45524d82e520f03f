package com.lorvoria.editlive.java2.editor;

import app.editor.Dispatcher;
import app.editor.Function;
import app.editor.Unit;

/** Holds the host's editor, and the effects to run when an edit is pending. */
public final class EditorHolder {
  /** Dispatched by the host when the content changed outside the editor's own edits. */
  public final Dispatcher<Function<Unit, Unit>, Unit> pendingEdit = Dispatcher.createDefault();

  private final EditorPane editorPane;

  /**
   * The pane is fixed for the holder's life, and every holder has its own pending-edit dispatcher.
   */
  public EditorHolder(final EditorPane editorPane) {
    this.editorPane = editorPane;
  }

  public EditorPane getEditorPane() {
    return editorPane;
  }
}
