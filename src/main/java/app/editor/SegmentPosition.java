package app.editor;

/**
 * Position of a button within a segmented group of buttons.
 */
public enum SegmentPosition implements StringValued {
  /**
   * Labels are written to the "JButton.segmentPosition" client property and parsed back from it by
   * label.
   */
  ONLY("only"),
  FIRST("first"),
  LAST("last"),
  MIDDLE("middle");

  private final String label;

  /**
   * Main Ctor.
   */
  private SegmentPosition(final String label) {
    this.label = label;
  }

  /**
   * Retrieve the label used as the segment position property value.
   */
  @Override
  public String getValue() {
    return label;
  }
}
