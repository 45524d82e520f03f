/*
 * Unwraps an Optional and passes its value to the wrapped consumer. An empty Optional calls
 * nothing.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Consumer;
import app.editor.Optional;

final class OptionalConsumer extends Consumer {
   private Consumer consumer;

   OptionalConsumer(Consumer _consumer) {
      consumer = _consumer;
   }

   @Override
   public final void consume(Object next) {
      Optional value = (Optional)next;
      value.ifPresent(consumer);
   }
}
