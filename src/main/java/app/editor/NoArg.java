package app.editor;

/**
 * The argument of a Producer, which takes none.
 */
public enum NoArg {
  /**
   * The only value, so every call gets the same argument.
   */
  INSTANCE
}
