package app.editor;

/**
 * Something that can be cleaned up.
 */
public interface Cleanable {
  /**
   * Releases whatever the implementor holds.
   */
  void cleanup();
}
