package app.editor;

import java.util.Objects;

/**
 * Argument checks that fail fast.
 */
public final class Preconditions {

  private Preconditions() {
  }

  /**
   * Throws NullPointerException for null; otherwise gives the reference back.
   */
  public static <T> T checkNotNull(final T reference) {
    // Gives back the same reference, so the check can wrap an assignment.
    return Objects.requireNonNull(reference);
  }
}
