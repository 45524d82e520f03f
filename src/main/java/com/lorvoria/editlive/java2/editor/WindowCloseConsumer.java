/*
 * Closes the WindowCloser it receives. Any other object throws ClassCastException.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Consumer;
import app.editor.WindowCloser;

final class WindowCloseConsumer extends Consumer {
   @Override
   public final void consume(Object windowCloser) {
      ((WindowCloser)windowCloser).close();
   }
}
