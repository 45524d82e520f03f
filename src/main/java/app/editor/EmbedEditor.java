/*
 * Builds the panel that edits an embed's size, aspect lock and float from a search hit, and gives
 * back a new hit read from the controls. A checkbox enables the size fields, and a pair of
 * listeners on the two fields keeps them in proportion. These listeners share a ratio taken from
 * the starting size and a busy flag. The panel's value falls back to the hit's old size for any
 * field left empty.
 */
package app.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/** The properties of an embed: its size (kept in proportion if asked) and float. */
public final class EmbedEditor {

  private EmbedEditor() {
  }

  public static ResultPanel<SearchHit> createEditor(final SearchHit hit) {
    // The first column keeps the captions at their preferred width, and the second stretches the
    // fields.
    final JPanel panel = new JPanel(new MigLayout("", "[pref!][fill,grow]", ""));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    final JCheckBox specify = ComponentFactory.createCheckBox(Messages.getMessage(1811), hit.specifySize);
    final JTextField width = sizeField(hit.width);
    final JTextField height = sizeField(hit.height);
    final JCheckBox keep = ComponentFactory.createCheckBox(Messages.getMessage(1810), hit.keepAspectRatio);
    final JComboBox floats = ComboBoxes.create();
    floats.setSelectedItem(hit.floatStyle.orElseValue(MediaFloat.NONE));
    panel.add(ComponentFactory.createLabel(hit.text), "span, wrap");
    panel.add(specify, "span, wrap");
    panel.add(ComponentFactory.createCaption(Messages.getMessage(260)));
    panel.add(width, "wrap");
    panel.add(ComponentFactory.createCaption(Messages.getMessage(72)));
    panel.add(height, "wrap");
    panel.add(keep, "span, wrap");
    panel.add(ComponentFactory.createLabel(Messages.getMessage(15)));
    panel.add(floats, "wrap");
    final ActionListener enabler = new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        width.setEnabled(specify.isSelected());
        height.setEnabled(specify.isSelected());
        keep.setEnabled(specify.isSelected());
      }
    };
    specify.addActionListener(enabler);
    // Run once by hand so the fields start enabled or disabled to match the checkbox's initial
    // state.
    enabler.actionPerformed(null);
    // The proportion is fixed by the size the hit came with, not by later edits; a missing side
    // becomes 0, which switches following off.
    final int[] ratio = {hit.width.orElseValue(0).intValue(), hit.height.orElseValue(0).intValue()};
    // Setting one field's text fires that field's own follower, which would write back into the
    // first; the shared flag stops that loop.
    final boolean[] busy = {false};
    width.getDocument().addDocumentListener(new Follower(width, height, keep, ratio, 0, busy));
    height.getDocument().addDocumentListener(new Follower(height, width, keep, ratio, 1, busy));
    return new ResultPanel<SearchHit>() {
      @Override
      public Component getComponent() {
        return panel;
      }

      @Override
      public SearchHit getValue() {
        // An empty or unreadable field keeps the hit's old size for that side.
        return hit.withSize(number(width).orElse(hit.width), number(height).orElse(hit.height), specify.isSelected(),
            keep.isSelected(), ComboBoxes.selectedStyle(floats));
      }
    };
  }

  private static JTextField sizeField(final Optional<Integer> value) {
    final JTextField field = ComponentFactory.createTextField(6);
    field.setDocument(new IntegerDocument());
    // An absent size shows as an empty field.
    field.setText(value.map(ToStrings.<Integer>toStringFunction()).orElseValue(""));
    return field;
  }

  private static Optional<Integer> number(final JTextField field) {
    // Empty text is passed as null, so the parser yields an empty value for it.
    return Numbers.optionalIntParser(field.getText().isEmpty() ? null : field.getText()).current();
  }

  /** Keeps the other side in the first size's proportion while the box is ticked. */
  private static final class Follower implements DocumentListener {
    private final JTextField source;
    private final JTextField other;
    private final JCheckBox keep;
    private final int[] ratio;
    private final int side;
    private final boolean[] busy;

    Follower(final JTextField source, final JTextField other, final JCheckBox keep, final int[] ratio, final int side,
        final boolean[] busy) {
      this.source = source;
      this.other = other;
      this.keep = keep;
      this.ratio = ratio;
      this.side = side;
      this.busy = busy;
    }

    private void follow() {
      final Optional<Integer> value = number(source);
      // Following stops while the other field is being written, when the lock is off, when the
      // source is not a number, or when either starting side is not positive.
      if (busy[0] || !keep.isSelected() || !value.isPresent() || ratio[0] <= 0 || ratio[1] <= 0) {
        return;
      }
      busy[0] = true;
      // With a ratio of 400 by 300, typing 200 for the width gives round(200 * 300 / 400) = 150
      // for the height.
      other.setText(String.valueOf(Math.round(value.get().intValue() * (float) ratio[1 - side] / ratio[side])));
      busy[0] = false;
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
      follow();
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
      follow();
    }

    @Override
    public void changedUpdate(final DocumentEvent e) {
      follow();
    }
  }
}
