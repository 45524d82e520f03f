package com.lorvoria.editlive.plugins.autolink;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;

/** The auto-link plug-in: links URLs and e-mail addresses as they are typed into the design pane. */
public class Autolink extends SafeLoadingPlugin {

  public Autolink(final ELJBean bean) {
    super(bean, "7.2", "autolink");
  }

  @Override
  protected void editorInitialized() {
    // The linker is built once the editor is initialized, using the pane current at that time.
    new AutoLinker(getBean(), getEditorPane());
  }
}
