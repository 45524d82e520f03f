package app.editor;

/** Makes the element a {@link ResourceCollection} keeps for a listed resource: the resource itself. */
public final class ResourceWrapper {

  private ResourceWrapper() {
  }

  public static DavResource wrap(final DavResource resource) {
    // The same object comes back; no copy or wrapper is made.
    return resource;
  }
}
