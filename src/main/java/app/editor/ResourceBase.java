package app.editor;

/** Marks the package whose resources (images, texts) sit beside it. */
public final class ResourceBase {
  /**
   * Never instantiated; only the class itself serves as the marker.
   */
  private ResourceBase() {
  }
}
