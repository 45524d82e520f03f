package app.editor;

/** The empty payload given to link results. */
public final class EmptyInfo extends OEmbedLink {
  /**
   * create always returns this one instance.
   */
  private static final EmptyInfo INSTANCE = new EmptyInfo();

  private EmptyInfo() {
  }

  public static EmptyInfo create() {
    return INSTANCE;
  }
}
