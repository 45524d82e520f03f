/*
 * Holds one editable source row: a caption, a text field, a format combo box, add and remove
 * buttons, and a track set carried over from the source it was built from. The row places its five
 * widgets as one wrapped layout line and turns its current input back into an optional Source. A
 * button click passes the row itself to a consumer supplied by the caller.
 */
package app.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SourceRow {
  private Component label;
  private JTextField textField;
  private Component primaryButton;
  private Component secondaryButton;
  private TrackSet trackSet;
  private JComboBox typeBox;
  /**
   * Holds all five widgets so the manager can remove them from the panel together.
   */
  private final List<Component> components;

  private SourceRow(Component labelComponent, JTextField field, JComboBox box, Component button1, Component button2, TrackSet trackSet) {
    label = labelComponent;
    textField = field;
    typeBox = box;
    primaryButton = button1;
    secondaryButton = button2;
    this.trackSet = trackSet;
    components = Arrays.asList(labelComponent, field, box, button1, button2);
  }

  public static SourceRow create(List<Format> formats, Consumer<SourceRow> consumer, Consumer<SourceRow> consumer2, Optional<Source> source) {
    JLabel label = ComponentFactory.createCaption(Messages.getMessage(1641));
    JTextField field = ComponentFactory.createTextField();
    JComboBox box = ComponentFactory.createComboBox();
    JButton button = ComponentFactory.createButton();
    JButton button2 = ComponentFactory.createButton();
    // The track set cannot be edited in the row. It is taken from the existing source, or is
    // empty, so buildSource carries it forward unchanged.
    TrackSet trackSet = source.mapOr(Source.TRACK_SET_GETTER, TrackSet.empty());
    SourceRow row = new SourceRow(label, field, box, button, button2, trackSet);
    // Format.NONE is always the first choice, and reset selects it again.
    box.addItem(Format.NONE);

    for (Format item : formats) {
      box.addItem(item);
    }

    setupButton(row, button, EditorIcons.getAddDefaultIcon(), EditorIcons.getAddOverIcon(), EditorIcons.getAddDisabledIcon(), consumer);
    setupButton(row, button2, EditorIcons.getRemoveDefaultIcon(), EditorIcons.getRemoveOverIcon(), EditorIcons.getRemoveDefaultIcon(), consumer2);

    // Prefills text and format from the given source; without a source the row stays blank.
    for (Source value : source) {
      field.setText(value.text);
      box.setSelectedItem(value.format);
    }

    return row;
  }

  /**
   * On click the button passes this row to its consumer. It is drawn borderless as just its icon
   * and shows the hover icon while the mouse is over it.
   */
  private static void setupButton(SourceRow row, JButton button, final Icon icon, final Icon hoverIcon, Icon disabledIcon, final Consumer<SourceRow> clickAction) {
    button.setDisabledIcon(disabledIcon);
    button.setIcon(icon);
    button.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        clickAction.consume(row);
      }
    });
    button.setBorder(BorderFactory.createEmptyBorder());
    button.setContentAreaFilled(false);
    button.addMouseListener(new MouseAdapter() {
      @Override
      public final void mouseEntered(MouseEvent event) {
        button.setIcon(hoverIcon);
      }

      @Override
      public final void mouseExited(MouseEvent event) {
        button.setIcon(icon);
      }
    });
  }

  public final Optional<Source> buildSource(MediaType mediaType) {
    // Empty text means no source, whatever format is chosen; for example, text clip.mp4 with MP4
    // selected gives a Source with that media type, format, text and the kept track set.
    boolean valid = !textField.getText().isEmpty();
    if (valid) {
      return Optional.of(Source.create(mediaType, (Format)typeBox.getSelectedItem(), textField.getText(), trackSet));
    }
    return Optional.empty();
  }

  public final Component getSecondaryButton() {
    return secondaryButton;
  }

  public final Iterable<Component> getComponents() {
    return Collections.unmodifiableCollection(components);
  }

  /**
   * Clears text, format and the carried track set; the manager uses this when the row is the last
   * one.
   */
  public final void reset() {
    textField.setText("");
    typeBox.setSelectedItem(Format.NONE);
    trackSet = TrackSet.empty();
  }

  /**
   * Inserts the widgets at five consecutive indexes from index. The wrap on the last one ends the
   * layout line, and hidemode 3 makes hidden widgets take no space.
   */
  public final void addTo(JPanel panel, int index) {
    panel.add(label, "hidemode 3", index);
    panel.add(textField, "growx, hidemode 3", index + 1);
    panel.add(typeBox, "grow 0, hidemode 3", index + 2);
    panel.add(primaryButton, "grow 0, shrink 100, hidemode 3", index + 3);
    panel.add(secondaryButton, "grow 0, shrink 100, wrap, hidemode 3", index + 4);
  }
}
