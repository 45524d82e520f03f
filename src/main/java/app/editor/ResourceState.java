package app.editor;

/** The HTTP client the repository dialog's resource browser uses. */
public final class ResourceState {

  /**
   * Copied from Defaults.resourceSource when this class is initialized; later changes there are
   * not followed.
   */
  public static Defaults resourceSource = Defaults.resourceSource;

  private ResourceState() {
  }
}
