/*
 * Replaces one element of the owner's editor document with an HTML string when the side effect
 * runs; a failure is logged rather than rethrown, so the effect ends quietly.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.SideEffect;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/** Puts the given HTML in place of an element of the editor's document. */
final class ElementTask extends SideEffect {
  private final ElementBiConsumer owner;
  private final Element element;
  private final String html;

  ElementTask(final ElementBiConsumer owner, final Element element, final String html) {
    this.owner = owner;
    this.element = element;
    this.html = html;
  }

  @Override
  public void runEffect() {
    try {
      // The document is reached through the owner only when the effect runs, not when the task is
      // built.
      owner.editorPane.document.setOuterHTML(element, html);
    } catch (final BadLocationException e) {
      EditorPane.log.error("The element could not be replaced.", e);
    } catch (final IOException e) {
      EditorPane.log.error("The element could not be replaced.", e);
    }
  }
}
