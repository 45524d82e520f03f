package com.lorvoria.editlive.plugins;

import app.editor.Messages;

/** A plug-in's strings: the ELJStrings bundle beside the plug-in's class, in the editor's language. */
public final class Translator {
  private final Class<?> owner;

  public Translator(final Class<?> owner) {
    this.owner = owner;
  }

  /**
   * The id is looked up in the bundle beside the class given at construction, not beside
   * Translator.
   */
  public String getString(final int id) {
    return Messages.getMessage(id, owner);
  }
}
