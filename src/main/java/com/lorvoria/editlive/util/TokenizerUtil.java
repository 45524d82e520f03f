package com.lorvoria.editlive.util;

import java.util.StringTokenizer;

/** Counting helpers for string tokenizers. */
public final class TokenizerUtil {

  private TokenizerUtil() {
  }

  /** The number of tokens the tokenizer has left, without using them up. */
  public static int countTokens(final StringTokenizer tokenizer) {
    // StringTokenizer.countTokens counts ahead without moving the tokenizer's position.
    return tokenizer.countTokens();
  }
}
