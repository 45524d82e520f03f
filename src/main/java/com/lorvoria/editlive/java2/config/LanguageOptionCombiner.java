/*
 * Turns a parsed display name and language code into a LanguageOption, adding the direction given
 * at construction.
 */
package com.lorvoria.editlive.java2.config;

import app.editor.BiFunction;
import app.editor.NonEmptyString;
import app.editor.TextDirection;

final class LanguageOptionCombiner implements BiFunction {
  private TextDirection direction;

  LanguageOptionCombiner(TextDirection direction) {
    this.direction = direction;
  }

  /**
   * Arguments are cast positionally: the first becomes the display and the second the lang, so
   * swapping them in Parser.zip would swap the fields.
   */
  @Override
  public final Object apply(Object obj, Object obj2) {
    NonEmptyString language = (NonEmptyString) obj;
    NonEmptyString language2 = (NonEmptyString) obj2;
    NonEmptyString display = language;
    return LanguageOption.of(display, language2, direction);
  }
}
