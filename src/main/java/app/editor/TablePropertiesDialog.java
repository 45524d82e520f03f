/*
 * Edits properties shared by several table rows or cells at once. The constructor reads the
 * current values and the "different..." flags from the caller's map, then fills the alignment
 * combos, the size control, the class combo and the background colour and image fields, and lays
 * them out in a form. buildAttributes turns the controls back into a map of new values keyed by
 * CSS or HTML attribute and carries over the flags of values that are still mixed. The rows flag
 * switches the title, labels, field names, the size key (height or width) and the tag whose
 * classes are offered.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Container;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * The row properties (height) or column properties (width) dialog: alignment, size, class and
 * background of the rows or cells. Values the edited elements disagree on ("different..." flags of
 * the map) show as mixed and stay as they are unless changed.
 */
public final class TablePropertiesDialog extends ImageSelectDialogBase {
  /**
   * Index 0 is the null choice, meaning no value. Each value lines up with the label at the same
   * index below, so putCombo turns a selected index straight into a value; each pair of arrays
   * must stay the same length and order.
   */
  private static final String[] ALIGNS = {null, "left", "right", "center", "justify"};
  private static final int[] ALIGN_LABELS = {51, 97, 214, 34, 95};
  /**
   * Same index pairing as the alignment arrays, with null again at index 0.
   */
  private static final String[] VALIGNS = {null, "bottom", "middle", "top", "baseline"};
  private static final int[] VALIGN_LABELS = {51, 27, 111, 249, 321};

  /**
   * The caller's map. fill, loadBackgroundImage and buildAttributes all read it for values and
   * flags.
   */
  private final Map<Object, Object> attributes;
  private final boolean rows;
  private final JComboBox alignCombo = ComponentFactory.createComboBox("jcomboAlign");
  private final JComboBox vAlignCombo = ComponentFactory.createComboBox("jcomboVAlign");
  private final JComboBox classCombo;
  private final SizeControl size;

  /** rows: the row dialog (height); otherwise the column dialog (width). */
  public TablePropertiesDialog(final JTextPane pane, final Map<Object, Object> attrs, final boolean rows,
      final EditorContext ctx, final EditDocument doc) {
    super(JOptionPane.getFrameForComponent(pane), ctx);
    this.editor = doc;
    this.attributes = attrs;
    this.rows = rows;
    setTitle(Messages.getMessage(rows ? 871 : 872));
    // fill reads attributes, so that field must be assigned first, as it is just above.
    fill(alignCombo, ALIGN_LABELS, ALIGNS, "align", "differentAligns");
    fill(vAlignCombo, VALIGN_LABELS, VALIGNS, "valign", "differentVAligns");

    final TriStateCheckBox specify = ComponentFactory.createCheckBox(rows ? "jchkSpecifyHeight" : "jchkSpecifyWidth",
        Messages.getMessage(rows ? 228 : 230));
    final JTextField sizeField = ComponentFactory.createTextField(rows ? "jtxtHeight" : "jtxtWidth");
    sizeField.setDocument(new IntegerDocument());
    sizeField.setHorizontalAlignment(SwingConstants.LEADING);
    FieldLabels.setLabel(sizeField, Messages.getMessage(rows ? 72 : 260));
    final JComboBox unitCombo = ComponentFactory.createComboBox(rows ? "jcomboHeight" : "jcomboWidth");
    // The size control is keyed to height or width; loadFrom reads the current size and the
    // matching different-size flag.
    size = SizeControls.create(specify, sizeField, unitCombo, rows ? "height" : "width", vAlignCombo, unitCombo);
    size.loadFrom(attrs, rows ? "differentSizes" : "differentWidths");

    // The class combo offers classes of one tag: TR in the row dialog; in the column dialog TH
    // when the map's element name is TH, and TD otherwise.
    final HTML.Tag tag = rows ? HTML.Tag.TR
        : attrs.get(AttributeSet.NameAttribute) == HTML.Tag.TH ? HTML.Tag.TH : HTML.Tag.TD;
    final TagComboFactory tagFactory = new TagComboFactory(ctx.getActionFactory(), doc);
    classCombo = tagFactory.createTagCombo(Collections.singletonList(tag));
    classCombo.setModel(tagFactory.modelForTag(
        TagComboFactory.tagKey(tag, (String) attrs.get(HTML.Attribute.CLASS)), tag));
    // Disabled when the elements have different classes; buildAttributes then writes no class, so
    // each element keeps its own.
    classCombo.setEnabled(!TablePropertiesEditor.isFlagSet("differentClass", attrs));

    // Mixed colours show as different; otherwise a bgcolor value is shown; with neither, the
    // colour control keeps its initial state.
    if (TablePropertiesEditor.isFlagSet("differentBGColors", attrs)) {
      dialogHelper.showDifferentBackground();
    } else if (attrs.get("bgcolor") != null) {
      setBackgroundColor(attrs.get("bgcolor").toString());
    }

    final Container content = getContentPane();
    final FormLayout layout = new FormLayout(content);
    layout.addRow(ComponentFactory.createLabel(Messages.getMessage(96)), new JSeparator());
    layout.addRow(label(1495, alignCombo), alignCombo);
    layout.addRow(label(322, vAlignCombo), vAlignCombo);
    layout.addFullRow(specify);
    layout.addWideRow(sizeField, unitCombo);
    layout.addRow(ComponentFactory.createLabel(Messages.getMessage(305) + ':'), classCombo);
    layout.addRow(ComponentFactory.createLabel(Messages.getMessage(296)), new JSeparator());
    installContentContainer(content);
    layout.addFullRow(imagePanel);
    imageLabel.setText(Messages.getMessage(1458));
    layout.addRow(imageLabel, separator);
    layout.addFullRow(new JSeparator());
    layout.addFullRow(dialogSupport.buildPanel());
    ImageOptionsLayout.layoutImageOptions(ctx.getConfig(), imagePanel, useImageCheck, imageAddressField, browseButton);
    loadBackgroundImage();
    pack();
    ComponentFactory.initializeDialog(this);
  }

  private static JLabel label(final int message, final JComboBox combo) {
    final JLabel label = ComponentFactory.createLabel(Messages.getMessage(message));
    label.setLabelFor(combo);
    return label;
  }

  /** The choices, the current value selected; the mixed entry (873) when the flag is set. */
  private void fill(final JComboBox combo, final int[] labels, final String[] values, final String key,
      final String flag) {
    // Labels go in value order, so a combo index matches the values array.
    for (final int label : labels) {
      combo.addItem(Messages.getMessage(label));
    }
    // The mixed entry is added after the last choice, at index values.length, so putCombo skips it
    // and the attribute is not written; the flag copied by buildAttributes keeps it mixed.
    if (TablePropertiesEditor.isFlagSet(flag, attributes)) {
      combo.addItem(Messages.getMessage(873));
      combo.setSelectedItem(Messages.getMessage(873));
      return;
    }
    // The loop starts at 1 because index 0 is null. A missing or unmatched value leaves the combo
    // on its first item, index 0, the null choice. For example, a valign of "MIDDLE" matches
    // "middle" regardless of case and selects index 2.
    final Object value = attributes.get(key);
    for (int i = 1; i < values.length; i++) {
      if (value != null && values[i].equalsIgnoreCase(value.toString())) {
        combo.setSelectedIndex(i);
      }
    }
  }

  private void loadBackgroundImage() {
    // Mixed images put the check in state 1, the state buildAttributes treats as "leave alone",
    // and show the mixed text in the address field.
    if (TablePropertiesEditor.isFlagSet("differentBackground", attributes)) {
      useImageCheck.setState(1);
      imageAddressField.setText(Messages.getMessage(873));
    } else if (attributes.get("background") != null) {
      useImageCheck.setSelected(true);
      imageAddressField.setEnabled(true);
      imageAddressField.setEditable(true);
      // The stored value is unquoted before it is shown, so the field holds the bare address.
      imageAddressField.setText(CssUrlResolver.unquote(attributes.get("background").toString()));
    }
  }

  /**
   * The new values by their CSS or HTML keys (null removes one), and the flags of the values still
   * mixed and left alone; the flags say which attributes keep their values.
   */
  public Map<Object, Object> buildAttributes() {
    // The incoming flags are copied first; each later step removes its own flag when its control
    // now sets a definite value.
    final Map<Object, Object> result = new HashMap<Object, Object>();
    for (final Object flag : TablePropertiesEditor.differenceKeys) {
      if (TablePropertiesEditor.isFlagSet(flag.toString(), attributes)) {
        result.put(flag, "true");
      }
    }
    putCombo(result, alignCombo, ALIGNS, HTML.Attribute.ALIGN);
    putCombo(result, vAlignCombo, VALIGNS, HTML.Attribute.VALIGN);
    if (!rows) {
      // the column dialog sets no heights; the cells keep theirs
      result.put("differentHeights", "true");
    }
    // State 1 keeps the sizes mixed, so only the flag is written. Otherwise the new size goes in
    // as CSS, the HTML height or width is set to null so it is removed, and the different-size
    // flags are dropped.
    if (size.specifyCheck.isState(1)) {
      result.put(rows ? "differentSizes" : "differentWidths", "true");
    } else {
      result.remove("differentSizes");
      result.remove(rows ? "differentHeights" : "differentWidths");
      result.put(rows ? CSS.Attribute.HEIGHT : CSS.Attribute.WIDTH, size.getValue());
      result.put(rows ? HTML.Attribute.HEIGHT : HTML.Attribute.WIDTH, null);
    }
    // Only a ClassOption selection writes a class; a disabled combo or any other item leaves
    // classes unchanged.
    if (classCombo.isEnabled() && classCombo.getSelectedItem() instanceof ClassOption) {
      result.put(HTML.Attribute.CLASS, ((ClassOption) classCombo.getSelectedItem()).getClassName());
    }
    final String background = dialogHelper.getBackgroundColor();
    // A definite colour replaces the mixed flag, goes in as CSS background-color, and sets the
    // HTML bgcolor to null.
    if (!ColorChooserField.DIFFERENT.equals(background)) {
      result.remove("differentBGColors");
      result.put(CSS.Attribute.BACKGROUND_COLOR, background);
      result.put(HTML.Attribute.BGCOLOR, null);
    }
    // Unless the image check is mixed, the image is set to url(address) when checked and
    // non-empty, and otherwise to null, which removes it. For example, " a.png " becomes
    // "url(a.png)". The HTML background attribute is removed in both cases.
    if (!useImageCheck.isState(1)) {
      result.remove("differentBackground");
      final String image = imageAddressField.getText().trim();
      result.put(CSS.Attribute.BACKGROUND_IMAGE,
          useImageCheck.isSelected() && !image.isEmpty() ? "url(" + image + ")" : null);
      result.put(HTML.Attribute.BACKGROUND, null);
    }
    return result;
  }

  private static void putCombo(final Map<Object, Object> result, final JComboBox combo, final String[] values,
      final Object key) {
    // Index -1 (nothing selected) and the mixed entry at values.length are both skipped, so those
    // attributes are not written.
    final int index = combo.getSelectedIndex();
    if (index >= 0 && index < values.length) {
      result.put(key, values[index]);
    }
  }
}
