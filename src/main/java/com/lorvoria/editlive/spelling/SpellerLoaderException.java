package com.lorvoria.editlive.spelling;

/** The spelling engine could not be loaded. */
public class SpellerLoaderException extends Exception {

  /**
   * Only the message is kept; this exception carries no cause.
   */
  public SpellerLoaderException(final String message) {
    super(message);
  }
}
