package app.editor;

/** When a plugin is loaded: as the editor starts, in the background once it runs, or on first use of its menu item. */
public enum LoadMode implements StringValued {
  IMMEDIATE("immediate"),
  BACKGROUND("background"),
  LAZY("lazy");

  private final String value;

  LoadMode(final String value) {
    this.value = value;
  }

  /** The value of the plugin XML's "load" attribute. */
  @Override
  public String getValue() {
    return value;
  }

  /**
   * The lowercase attribute value, same as getValue, not the constant's name().
   */
  public String getName() {
    return value;
  }
}
