package app.editor;

/** Makes the {@link Editor} of this machine; the same as {@link EditorFactory#create()}. */
public final class Platform2 {
  private Platform2() {
  }

  /**
   * No behaviour of its own; it returns whatever EditorFactory.create() gives.
   */
  public static Editor create() {
    return EditorFactory.create();
  }
}
