package app.editor;

/** The HTTP client the image dialog's resource browser uses. */
public final class ResourceLoader {

  /**
   * Copied from Defaults.resourceSource when this class is initialized; later changes there are
   * not followed.
   */
  public static Defaults source = Defaults.resourceSource;

  private ResourceLoader() {
  }
}
