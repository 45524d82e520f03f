package app.editor;

import java.io.IOException;

/** A request failed in a way that may pass when sent again, e.g. a connection reset. */
public class RetryableException extends IOException {

  public RetryableException(final Throwable cause) {
    // The cause's message is taken over and may be null; the cause stays attached.
    super(cause.getMessage(), cause);
  }
}
