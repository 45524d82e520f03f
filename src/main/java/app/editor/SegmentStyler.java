package app.editor;

import javax.swing.JComponent;

/**
 * Applies segmented button client properties to components.
 */
public final class SegmentStyler {
  /**
   * Apply a segment position, mapped through the scheme, to a button.
   */
  public static void apply(final JComponent button, final SegmentStyle segmentStyle, final SegmentPosition segmentPosition, final CapsuleStyleScheme scheme) {
    // FIRST and LAST pass through the scheme, so they swap in right-to-left layouts.
    applySegmentPosition(button, segmentStyle, scheme.segmentName(segmentPosition));
  }

  /**
   * Apply button state to a button.
   */
  public static void applySegmentPosition(final JComponent button, final SegmentStyle segmentStyle, final String segmentName) {
    // Client property keys read by the look and feel; the button type comes from the style's
    // label.
    button.putClientProperty("JButton.buttonType", segmentStyle.label);
    button.putClientProperty("JButton.segmentPosition", segmentName);
  }
}
