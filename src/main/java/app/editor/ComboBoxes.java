/*
 * Builds a combo box of the three float values whose renderer shows a localised message instead of
 * each enum value, and reads the choice back so that the default float yields no value.
 */
package app.editor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/** The float choice of the media dialogs: default (no float), left or right. */
public final class ComboBoxes {

  private ComboBoxes() {
  }

  public static JComboBox create() {
    final JComboBox box = ComponentFactory.createComboBox();
    box.addItem(MediaFloat.NONE);
    box.addItem(MediaFloat.LEFT);
    box.addItem(MediaFloat.RIGHT);
    box.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(final JList list, final Object value, final int index,
          final boolean selected, final boolean focus) {
        // Any value other than LEFT or RIGHT, NONE included, falls through to the last message.
        final String text = value == MediaFloat.LEFT ? Messages.getMessage(97)
            : value == MediaFloat.RIGHT ? Messages.getMessage(214) : Messages.getMessage(51);
        return super.getListCellRendererComponent(list, text, index, selected, focus);
      }
    });
    return box;
  }

  /** The float chosen; empty for the default, which writes no float. */
  public static Optional<MediaFloat> selectedStyle(final JComboBox box) {
    final Object item = box.getSelectedItem();
    // The instanceof test keeps the cast from failing on a null or foreign item.
    return Optional.ofIf(item instanceof MediaFloat ? (MediaFloat) item : null, item == MediaFloat.LEFT || item == MediaFloat.RIGHT);
  }
}
