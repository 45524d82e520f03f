package app.editor;

/** Makes the element a {@link ResourceCollection} keeps for a listed resource: the resource itself. */
public final class ResourceWrapper {

  private ResourceWrapper() {
  }

  public static Registry2 wrap(final Registry2 resource) {
    return resource;
  }
}
