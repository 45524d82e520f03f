package app.editor;

/** A width or height read by WidthParser: its state, the number text and the unit. */
public final class WidthValue {
  /** 0 no value, 1 the "checked" flag was set, 2 an explicit value. */
  public final int state;
  /** The number without its unit, e.g. "50" for "50%"; "" when there is none. */
  public final String text;
  /** The unit, e.g. "%" or "px". */
  public final String unit;

  /**
   * Fields are stored as given; text and unit are not checked against state.
   */
  public WidthValue(final int state, final String text, final String unit) {
    this.state = state;
    this.text = text;
    this.unit = unit;
  }
}
