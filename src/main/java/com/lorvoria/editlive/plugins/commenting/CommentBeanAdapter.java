package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.operation.DefaultOperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Collections;
import java.util.List;

/** The user as the bean knows them: the names comments are written under. */
public final class CommentBeanAdapter {
  private final ELJBean bean;

  public CommentBeanAdapter(final ELJBean bean) {
    this.bean = bean;
  }

  /** The user's name (the author of tracked changes, else the login name); the user's comments are theirs to edit. */
  public List<String> getList() {
    String author = null;
    // The document modifier is asked for only once the bean has an editor pane.
    final DocumentModifier modifier = bean.getEditorPane() == null ? null : bean.getDocumentModifier();
    final OperationManager manager = modifier == null ? null : modifier.getOperationManager();
    if (manager instanceof DefaultOperationManager) {
      author = ((DefaultOperationManager) manager).getAuthor();
    }
    // With no tracked-changes author, the login name is used, or an empty string if that property
    // is unset. The list always holds exactly one name.
    return Collections.singletonList(author == null ? System.getProperty("user.name", "") : author);
  }
}
