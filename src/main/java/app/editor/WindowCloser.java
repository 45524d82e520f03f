package app.editor;

/** Closes the window that shows an editor. */
public interface WindowCloser {
  /**
   * The implementation decides which window this closes and how.
   */
  void close();
}
