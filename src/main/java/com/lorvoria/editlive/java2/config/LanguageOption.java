/*
 * Immutable value for one content language: its display label, its language code and its text
 * direction, built through the of factory.
 */
package com.lorvoria.editlive.java2.config;

import app.editor.NonEmptyString;
import app.editor.TextDirection;

public class LanguageOption {
  public final NonEmptyString display;
  public final NonEmptyString lang;
  public final TextDirection direction;

  private LanguageOption(final NonEmptyString display, final NonEmptyString lang, final TextDirection direction) {
    this.display = display;
    this.lang = lang;
    this.direction = direction;
  }

  public static LanguageOption of(final NonEmptyString display, final NonEmptyString lang, final TextDirection direction) {
    return new LanguageOption(display, lang, direction);
  }
}
