package app.editor;

import javax.swing.JComboBox;

/** Where the parts of a combo box go. */
public final class ComboLayout {
  private ComboLayout() {
  }

  /** The arrow button sits on the left in a right-to-left combo box. */
  public static boolean arrowOnLeft(final JComboBox comboBox) {
    // An UNKNOWN orientation counts as left to right, so the arrow moves left only for an explicit
    // right-to-left orientation.
    return !comboBox.getComponentOrientation().isLeftToRight();
  }
}
