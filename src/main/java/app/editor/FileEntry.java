package app.editor;

/**
 * Utility object for file information.
 */
public final class FileEntry {

  /**
   * In tree mode this depth times the icon width gives the left indent. Depth 0 gets the computer
   * icon.
   */
  private final int depth;
  private final String name;

  /**
   * Constructor.
   *
   * @param name  of the file.
   * @param depth of the file and resulting indent in the navigation panel.
   */
  public FileEntry(final String name, final int depth) {
    this.name = name;
    this.depth = depth;
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    // Lists and String.valueOf show the bare name.
    return name;
  }

  /**
   * @return the depth of the file in its folder tree.
   */
  public int getDepth() {
    return depth;
  }

  /**
   * @return the name of the file.
   */
  public String getName() {
    return name;
  }
}
