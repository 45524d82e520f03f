/*
 * Wraps JOptionPane message dialogs, which are modal and block until closed, placed over the given
 * parent component.
 */
package com.lorvoria.editlive.plugins;

import app.editor.Messages;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Shows an error or a notice to the user. */
public final class ErrorReporter {
  public void showError(final Component parent, final String message) {
    // The title comes from the editor's message catalogue.
    JOptionPane.showMessageDialog(parent, message, Messages.getMessage(68), JOptionPane.ERROR_MESSAGE);
  }

  public void showMessage(final Component parent, final String message) {
    JOptionPane.showMessageDialog(parent, message);
  }
}
