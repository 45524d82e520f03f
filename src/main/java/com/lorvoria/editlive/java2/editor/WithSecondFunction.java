/*
 * Maps a BooleanPair to the pair that withSecond returns for the fixed flag given at construction.
 * The same flag is applied whatever the old second value was.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.BooleanPair;
import app.editor.Function;

final class WithSecondFunction implements Function<BooleanPair, BooleanPair> {
   private boolean value;

   WithSecondFunction(boolean _value) {
      value = _value;
   }

   @Override
   public final BooleanPair apply(BooleanPair old) {
      BooleanPair pair = (BooleanPair) old;
      return pair.withSecond(value);
   }
}
