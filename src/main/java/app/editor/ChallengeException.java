package app.editor;

/** An authentication challenge that cannot be read or is not of the scheme expected. */
public class ChallengeException extends IllegalArgumentException {

  /**
   * Unchecked, being an IllegalArgumentException, so callers need not declare it.
   */
  public ChallengeException(final String message) {
    super(message);
  }
}
