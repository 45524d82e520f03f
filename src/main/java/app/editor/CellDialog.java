package app.editor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditDocument;

/**
 * Dialog for the properties of one or more table cells. The attribute map may carry "different..."
 * flags for attributes on which the selected cells disagree. Such fields show the entry from
 * showDifferentOption or a mixed check box state, and buildAttributes leaves those attributes as
 * they were.
 */
public final class CellDialog extends ImageSelectDialogBase {

  /**
   * Heading label of the cell section.
   */
  private JLabel titleLabel = ComponentFactory.createEmptyLabel();

  /**
   * Label of the row span field.
   */
  private JLabel rowSpanLabel = ComponentFactory.createLabel(Messages.getMessage(216));

  /**
   * Label of the column span field.
   */
  private JLabel colSpanLabel = ComponentFactory.createLabel(Messages.getMessage(43));

  /**
   * Label of the horizontal alignment combo box.
   */
  private JLabel alignLabel = ComponentFactory.createLabel(Messages.getMessage(1495));

  /**
   * Label of the vertical alignment combo box.
   */
  private JLabel vAlignLabel = ComponentFactory.createLabel(Messages.getMessage(322));

  /**
   * Heading label of the background section.
   */
  private JLabel sectionLabel = ComponentFactory.createEmptyLabel();

  /**
   * Label of the ID field.
   */
  private JLabel idLabel = ComponentFactory.createLabel(Messages.getMessage(1547));

  /**
   * Label of the scope combo box.
   */
  private JLabel scopeLabel = ComponentFactory.createLabel(Messages.getMessage(1241));

  /**
   * Label of the axis field.
   */
  private JLabel axisLabel = ComponentFactory.createLabel(Messages.getMessage(1242));

  /**
   * Label of the class combo box.
   */
  private JLabel classLabel = ComponentFactory.createLabel(Messages.getMessage(305) + ':');

  /**
   * Check box controlling the cell's white-space wrapping.
   */
  private TriStateCheckBox noWrapCheckBox = ComponentFactory.createCheckBox("jchkNoWrap", Messages.getMessage(262));

  /**
   * Text field for the cell height.
   */
  private JTextField heightField = ComponentFactory.createTextField("jtxtHeight");

  /**
   * Text field for the cell width.
   */
  private JTextField widthField = ComponentFactory.createTextField("jtxtWidth");

  /**
   * Text field for the cell's id attribute.
   */
  private JTextField idField = ComponentFactory.createTextField(
      5, "jtxtID", this.idLabel);

  /**
   * Text field for the header cell's axis attribute.
   */
  private JTextField axisField = ComponentFactory.createTextField(
      5, "jtxtAxis", this.axisLabel);

  /**
   * Text field for the number of rows the cell spans.
   */
  private JTextField rowSpanField = ComponentFactory.createTextField(
      3, "jtxtRowSpan", this.rowSpanLabel);

  /**
   * Text field for the number of columns the cell spans.
   */
  private JTextField colSpanField = ComponentFactory.createTextField(
      3, "jtxtColSpan", this.colSpanLabel);

  /**
   * Label of the headers field.
   */
  private JLabel headersLabel = ComponentFactory.createLabel(Messages.getMessage(1530));

  /**
   * Text field for the cell's headers attribute.
   */
  private JTextField headersField = ComponentFactory.createTextField(
      this.headersLabel);

  /**
   * Label of the abbreviation field.
   */
  private JLabel abbrLabel = ComponentFactory.createLabel(Messages.getMessage(1461));

  /**
   * Text field for the cell's abbr attribute.
   */
  private JTextField abbrField = ComponentFactory.createTextField(
      this.abbrLabel);

  /**
   * Separator for the background section.
   */
  private JSeparator separator = ComponentFactory.createSeparator("divBackground");

  /**
   * A JComboBox for selecting width unit type.
   */
  private JComboBox widthUnitCombo = ComponentFactory.createComboBox("jcomboWidth");

  private JComboBox heightUnitCombo = ComponentFactory.createComboBox("jcomboHeight");

  /**
   * Check box enabling the height setting.
   */
  private TriStateCheckBox specifyHeightCheckBox = ComponentFactory.createCheckBox("jchkSpecifyHeight", Messages.getMessage(228));

  /**
   * Check box enabling the width setting.
   */
  private TriStateCheckBox specifyWidthCheckBox = ComponentFactory.createCheckBox("jchkSpecifyWidth", Messages.getMessage(230));

  /**
   * Check box choosing between a header cell (TH) and a data cell (TD).
   */
  private TriStateCheckBox headerCheckBox = ComponentFactory.createCheckBox("jchkHeader", Messages.getMessage(71));

  /**
   * Combo box for selecting the align setting.
   */
  private JComboBox alignCombo = ComponentFactory.createComboBox("jcomboAlign", this.alignLabel);

  /**
   * Combo box for selecting the vertical align setting.
   */
  private JComboBox vAlignCombo = ComponentFactory.createComboBox("jcomboVAlign", this.vAlignLabel);

  /**
   * Combo box for selecting the scope attribute.
   */
  private JComboBox scopeCombo = ComponentFactory.createComboBox("jcomboScope", this.scopeLabel);

  private JLabel sizeLabel = ComponentFactory.createEmptyLabel();

  private JLabel unitLabel = ComponentFactory.createEmptyLabel();

  /**
   * Separator used at the bottom of the dialog.
   */
  private JSeparator bottomSeparator = new JSeparator();

  /**
   * Separator at the top of the dialog.
   */
  private JSeparator topSeparator = new JSeparator();

  /**
   * A ComboBox containing the options for table cell class
   */
  private JComboBox classCombo;

  /**
   * The attribute map the dialog was opened with.
   */
  private Map<Object, Object> attributes;

  /**
   * Bundles the width row's checkbox, text field, unit combo, and associated labels for
   * use by the layout code and the attribute load/save paths.
   */
  private SizeControl widthControl;

  /**
   * Bundles the height row's checkbox, text field, and unit combo for use by the layout
   * code and the attribute load/save paths.
   */
  private SizeControl heightControl;

  /**
   * Creates a new <code>CellDialog</code> instance.
   *
   * @param parent    the parent frame
   * @param data      the initial map of attributes
   * @param ctx       the context for this dialog's lifetime
   * @param editor we will be modifying this editor
   */
  public CellDialog(
      final Frame parent,
      final Map<Object, Object> data,
      final EditorContext ctx,
      final EditDocument editor) {
    super(parent, ctx);
    this.editor = editor;
    this.attributes = data;
    // The differing-background flag wins over any "bgcolor" value in the map.
    if (TablePropertiesEditor.isFlagSet("differentBGColors", attributes)) {
      dialogHelper.showDifferentBackground();
    } else if (attributes.containsKey("bgcolor")) {
      Object color = attributes.get("bgcolor");
      setBackgroundColor(color.toString());
    }

    // The item texts must match the keys of the aligns map in buildAttributes. The first item maps
    // to null there and so removes the alignment.
    alignCombo.addItem(Messages.getMessage(51));
    alignCombo.addItem(Messages.getMessage(97));
    alignCombo.addItem(Messages.getMessage(214));
    alignCombo.addItem(Messages.getMessage(34));
    alignCombo.addItem(Messages.getMessage(95));
    // Unlike valign and scope, there is no else branch here. With no "align" key the combo keeps
    // its first added item, which JComboBox selects by default.
    if (attributes.containsKey("align")) {
      Object value = attributes.get("align");
      if (TablePropertiesEditor.isFlagSet("differentAligns", attributes)) {
        showDifferentOption(alignCombo);
      } else {
        String valueString = value.toString();
        if ("left".equalsIgnoreCase(valueString)) {
          alignCombo.setSelectedItem(Messages.getMessage(97));
        } else if ("right".equalsIgnoreCase(valueString)) {
          alignCombo.setSelectedItem(Messages.getMessage(214));
        } else if ("center".equalsIgnoreCase(valueString)) {
          alignCombo.setSelectedItem(Messages.getMessage(34));
        } else if ("justify".equalsIgnoreCase(valueString)) {
          alignCombo.setSelectedItem(Messages.getMessage(95));
        } else {
          alignCombo.setSelectedItem(Messages.getMessage(51));
        }
      }
    }

    vAlignCombo.addItem(Messages.getMessage(51));
    vAlignCombo.addItem(Messages.getMessage(27));
    vAlignCombo.addItem(Messages.getMessage(111));
    vAlignCombo.addItem(Messages.getMessage(249));
    vAlignCombo.addItem(Messages.getMessage(321));
    if (attributes.containsKey("valign")) {
      Object value = attributes.get("valign");
      if (TablePropertiesEditor.isFlagSet("differentVAligns", attributes)) {
        showDifferentOption(vAlignCombo);
      } else {
        String valueString = value.toString();
        if ("bottom".equalsIgnoreCase(valueString)) {
          vAlignCombo.setSelectedItem(Messages.getMessage(27));
        } else if ("middle".equalsIgnoreCase(valueString)) {
          vAlignCombo.setSelectedItem(Messages.getMessage(111));
        } else if ("top".equalsIgnoreCase(valueString)) {
          vAlignCombo.setSelectedItem(Messages.getMessage(249));
        } else if ("baseline".equalsIgnoreCase(valueString)) {
          vAlignCombo.setSelectedItem(Messages.getMessage(321));
        } else {
          vAlignCombo.setSelectedItem(Messages.getMessage(51));
        }
      }
    } else {
      vAlignCombo.setSelectedItem(Messages.getMessage(51));
    }

    scopeCombo.addItem(Messages.getMessage(51));
    scopeCombo.addItem("row");
    scopeCombo.addItem("col");
    scopeCombo.addItem("rowgroup");
    scopeCombo.addItem("colgroup");
    if (attributes.containsKey("scope")) {
      // The value is cast to String, so the map must hold a String under "scope".
      String value = (String) attributes.get("scope");
      if (TablePropertiesEditor.isFlagSet("differentScopes", attributes)) {
        showDifferentOption(scopeCombo);
      } else if ("row".equalsIgnoreCase(value)) {
        scopeCombo.setSelectedItem("row");
      } else if ("col".equalsIgnoreCase(value)) {
        scopeCombo.setSelectedItem("col");
      } else if ("rowgroup".equalsIgnoreCase(value)) {
        scopeCombo.setSelectedItem("rowgroup");
      } else if ("colgroup".equalsIgnoreCase(value)) {
        scopeCombo.setSelectedItem("colgroup");
      } else {
        scopeCombo.setSelectedItem(Messages.getMessage(51));
      }
    } else {
      scopeCombo.setSelectedItem(Messages.getMessage(51));
    }

    // init the component
    final CellDialog dialog = this;
    dialog.setTitle(Messages.getMessage(32));
    // With no layout manager, component placement relies on the FormLayout set up below.
    dialog.getContentPane().setLayout(null);
    dialog.imageLabel.setText(Messages.getMessage(1458));
    dialog.titleLabel.setText(Messages.getMessage(96));
    // Tab order is set explicitly, so adding or moving a field means updating its neighbours'
    // next-focus links.
    dialog.alignCombo.setNextFocusableComponent(dialog.vAlignCombo);
    dialog.vAlignCombo.setNextFocusableComponent(dialog.rowSpanField);
    // Width and height share the SizeControl helper. loadFrom fills it further down, and
    // putSizeAttribute reads it in buildAttributes.
    dialog.widthControl = SizeControls.create(
        dialog.specifyWidthCheckBox, dialog.widthField, dialog.widthUnitCombo,
        "width", dialog.colSpanLabel,
        dialog.specifyHeightCheckBox);
    dialog.heightControl = SizeControls.create(
        dialog.specifyHeightCheckBox, dialog.heightField, dialog.heightUnitCombo,
        "height", dialog.widthUnitCombo,
        dialog.noWrapCheckBox);
    dialog.sizeLabel.setText(Messages.getMessage(260));
    dialog.unitLabel.setText(Messages.getMessage(72));
    dialog.noWrapCheckBox.setNextFocusableComponent(dialog.headerCheckBox);
    dialog.headerCheckBox.setNextFocusableComponent(dialog.scopeCombo);
    dialog.scopeCombo.setNextFocusableComponent(dialog.idField);
    dialog.idField.setNextFocusableComponent(dialog.headersField);
    dialog.headersField.setNextFocusableComponent(dialog.axisField);
    dialog.rowSpanField.setNextFocusableComponent(dialog.colSpanField);
    dialog.rowSpanField.setDocument(new IntegerDocument());
    dialog.rowSpanField.setHorizontalAlignment(SwingConstants.LEADING);
    dialog.colSpanField.setNextFocusableComponent(dialog.specifyWidthCheckBox);
    dialog.colSpanField.setDocument(new IntegerDocument());
    dialog.colSpanField.setHorizontalAlignment(SwingConstants.LEADING);
    dialog.heightField.setDocument(new IntegerDocument());
    dialog.heightField.setHorizontalAlignment(SwingConstants.LEADING);
    FieldLabels.setLabel(dialog.heightField, Messages.getMessage(72));
    dialog.widthField.setNextFocusableComponent(dialog.widthUnitCombo);
    dialog.widthField.setDocument(new IntegerDocument());
    dialog.widthField.setHorizontalAlignment(SwingConstants.LEADING);
    FieldLabels.setLabel(dialog.widthField, Messages.getMessage(260));
    dialog.sectionLabel.setText(Messages.getMessage(296));
    dialog.browseButton.setNextFocusableComponent(dialog.abbrField);

    // add action listeners
    dialog.headerCheckBox.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(final ActionEvent e) {
        // Re-evaluates the axis field whenever the header check box is clicked.
        dialog.onHeaderToggled();
      }

    });

    final Container contentPane = dialog.getContentPane();
    final FormLayout layout = new FormLayout(contentPane);
    layout.addRow(dialog.titleLabel, dialog.topSeparator);
    layout.addRow((JComponent) dialog.alignLabel, (JComponent) dialog.alignCombo);
    layout.addFullRow(dialog.specifyWidthCheckBox);
    layout.addRow((JComponent) dialog.vAlignLabel, (JComponent) dialog.vAlignCombo);
    layout.addWideRow(dialog.widthField, dialog.widthUnitCombo);
    layout.addRow((JComponent) dialog.rowSpanLabel, (JComponent) dialog.rowSpanField);
    layout.addFullRow(dialog.specifyHeightCheckBox);
    layout.addRow((JComponent) dialog.colSpanLabel, (JComponent) dialog.colSpanField);
    layout.addWideRow(dialog.heightField, dialog.heightUnitCombo);
    layout.addCheckRow(dialog.noWrapCheckBox, dialog.headerCheckBox, true);
    layout.addRow((JComponent) dialog.scopeLabel, (JComponent) dialog.scopeCombo);
    layout.addWideRow((JComponent) dialog.idLabel, (JComponent) dialog.idField);
    layout.addRow((JComponent) dialog.headersLabel, (JComponent) dialog.headersField);
    layout.addWideRow((JComponent) dialog.axisLabel, (JComponent) dialog.axisField);

    HtmlAttribute models;
    final TriStateCheckBox headerCheck = dialog.headerCheckBox;
    final CellDialog owner = dialog;
    // The model pair holds the data-cell class list first and the header-cell list second.
    // CellTypeListener swaps between them as the header check box changes state.
    final TagComboFactory tagFactory = new TagComboFactory(
        owner.editContext.getActionFactory(),
        owner.editContext.getDocument().getEditorDocument());
    final JComboBox targetCombo = tagFactory.createTagCombo(Arrays.asList(HTML.Tag.TD, HTML.Tag.TH));
    final HTML.Tag tag = (HTML.Tag) owner.attributes.get(AttributeSet.NameAttribute);
    models = tagFactory.pairFor(tag,
        TagComboFactory.tagKey(tag, (String) owner.attributes.get(HTML.Attribute.CLASS)),
        HTML.Tag.TD, HTML.Tag.TH);
    headerCheck.addStateListener(new CellTypeListener(models, targetCombo));
    owner.classCombo = targetCombo;
    layout.addWideRow(owner.classLabel, owner.classCombo);

    layout.addRow(dialog.sectionLabel, dialog.separator);
    dialog.installContentContainer(contentPane);
    layout.addFullRow(dialog.imagePanel);
    layout.addRow(dialog.imageLabel, ((ImageSelectDialogBase) dialog).separator);
    layout.addRow(dialog.abbrLabel, dialog.abbrField);
    layout.addFullRow(dialog.bottomSeparator);
    layout.addWideRow(dialog.dialogSupport.buildPanel());
    ImageOptionsLayout.layoutImageOptions(
        dialog.editContext.getConfig(), dialog.imagePanel, dialog.useImageCheck, dialog.imageAddressField,
        dialog.browseButton);

    // pack sizes the dialog from its components before ComponentFactory.initializeDialog runs.
    dialog.pack();
    ComponentFactory.initializeDialog(dialog);

    // State 1 on the image check box is the mixed state, used when the cells have different
    // background images.
    if (data.containsKey("background")) {
      if (TablePropertiesEditor.isFlagSet("differentBackground", attributes)) {
        useImageCheck.setState(1);
        imageAddressField.setText(Messages.getMessage(873));
      } else {
        useImageCheck.setSelected(true);
        imageAddressField.setEnabled(true);
        imageAddressField.setEditable(true);
        // The field gets the result of CssUrlResolver.unquote. buildAttributes wraps the
        // field text in url(...) again when saving.
        imageAddressField.setText(
            CssUrlResolver.unquote((attributes.get("background")).toString()));
      }
    }

    // Rowspan and colspan are only shown when all cells agree. setFieldFromAttribute reads the
    // text from this.attributes, which is the map passed here.
    setFieldFromAttribute("rowspan", rowSpanField, "differentRowspan", attributes);
    setFieldFromAttribute("colspan", colSpanField, "differentColspan", attributes);
    if (attributes.containsKey("white-space")) {
      if (TablePropertiesEditor.isFlagSet("differentWhite-space", attributes)) {
        noWrapCheckBox.setState(1);
      } else {
        // The check box is inverted: selected means wrapping is allowed. So "nowrap" clears it,
        // and a missing "white-space" key leaves it selected.
        boolean noWrap = "nowrap".equals(attributes.get("white-space"));
        noWrapCheckBox.setSelected(!noWrap);
      }
    } else {
      noWrapCheckBox.setSelected(true);
    }

    // With differing ids the field is disabled, and buildAttributes skips the id entirely.
    if (TablePropertiesEditor.isFlagSet("differentIds", attributes)) {
      idField.setEditable(false);
      idField.setEnabled(false);
    } else if (attributes.containsKey("id")) {
      idField.setText(attributes.get("id").toString());
    }

    // Header state follows the tag: mixed (1) for differing tags, checked for TH, unchecked
    // otherwise. The axis field is enabled only for TH.
    if (TablePropertiesEditor.isFlagSet("differentNameAttribute", attributes)) {
      headerCheckBox.setState(1);
      resetAxisField();
    } else if (attributes.get(AttributeSet.NameAttribute) == HTML.Tag.TH) {
      headerCheckBox.setSelected(true);
      axisField.setEnabled(true);
      axisField.setEditable(true);
      // A shared axis value is shown only when the cells agree on it; otherwise the field starts
      // empty.
      if (attributes.containsKey("axis")
          && !TablePropertiesEditor.isFlagSet("differentAxes",
              attributes)) {
        axisField.setText(attributes.get("axis").toString());
      }
    } else {
      headerCheckBox.setSelected(false);
      resetAxisField();
    }

    widthControl.loadFrom(attributes, "differentWidths");
    heightControl.loadFrom(attributes, "differentHeights");

    // setup the abbr and header
    if (attributes.containsKey("abbr")) {
      abbrField.setText((String) attributes.get("abbr"));
    }

    if (attributes.containsKey("headers")) {
      if (TablePropertiesEditor.isFlagSet("differentHeaders",
          attributes)) {
        headersField.setEnabled(false);
        headersField.setEditable(false);
        // This ends the constructor early, but as it is the last step it only skips filling the
        // headers field.
        return;
      }
      headersField.setText((String) attributes.get("headers"));
    }
  }

  private void setFieldFromAttribute(String dataName, JTextField field, String flag, Map<Object, Object> dataMap) {
    if (dataMap.containsKey(dataName) && !TablePropertiesEditor.isFlagSet(flag, dataMap)) {
      field.setText((String) attributes.get(dataName));
    }
  }

  /**
   * Disables the axis field, and makes it read-only where the platform check fails.
   */
  private void resetAxisField() {
    axisField.setEnabled(false);
    if (!Platform.isSupported()) {
      axisField.setEditable(false);
    }
  }

  /**
   * Adds and selects the entry shown when the edited cells have different values.
   *
   * @param comboBox combo Box used for the attribute
   */
  private static void showDifferentOption(final JComboBox comboBox) {
    // Adds the entry each time it is called, so each combo must get it at most once.
    // putComboAttribute compares against the same message to leave the map unchanged.
    comboBox.addItem(Messages.getMessage(873));
    comboBox.setSelectedItem(Messages.getMessage(873));
  }

  /**
   * Build a map of attributes from the form.
   *
   * @return a map of attributes based on the form.
   */
  public final Map<Object, Object> buildAttributes() {
    // Starts from the "different..." flags of the original map; the values it was opened with are
    // left out, so only what the form writes is applied, and the caller's map is not modified.
    Map<Object, Object> newInfo = new HashMap<>();
    for (Object flag : TablePropertiesEditor.differenceKeys) {
      if (attributes.containsKey(flag)) {
        newInfo.put(flag, attributes.get(flag));
      }
    }
    TablePropertiesEditor.readFieldValue(newInfo, abbrField, "abbr", "differentAbbrs");
    TablePropertiesEditor.readFieldValue(newInfo, headersField, "headers", "differentHeaders");
    TablePropertiesEditor.readFieldValue(newInfo, rowSpanField, HTML.Attribute.ROWSPAN, "differentRowspan");
    TablePropertiesEditor.readFieldValue(newInfo, colSpanField, HTML.Attribute.COLSPAN, "differentColspan");

    // Keys must equal the item texts added in the constructor. An unmatched selection maps to null
    // and removes the attribute.
    Map<String, String> aligns = new HashMap<String, String>();
    aligns.put(Messages.getMessage(51), null);
    aligns.put(Messages.getMessage(97), "left");
    aligns.put(Messages.getMessage(214), "right");
    aligns.put(Messages.getMessage(34), "center");
    aligns.put(Messages.getMessage(95), "justify");
    putComboAttribute(newInfo, aligns, alignCombo, CSS.Attribute.TEXT_ALIGN, HTML.Attribute.ALIGN);

    Map<String, String> vAligns = new HashMap<String, String>();
    vAligns.put(Messages.getMessage(51), null);
    vAligns.put(Messages.getMessage(27), "bottom");
    vAligns.put(Messages.getMessage(111), "middle");
    vAligns.put(Messages.getMessage(249), "top");
    vAligns.put(Messages.getMessage(321), "baseline");
    putComboAttribute(newInfo, vAligns, vAlignCombo, CSS.Attribute.VERTICAL_ALIGN, HTML.Attribute.VALIGN);

    putSizeAttribute(newInfo, widthControl, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
    putSizeAttribute(newInfo, heightControl, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);

    // Tri-state values used here are 0 unchecked, 1 mixed and 2 checked. Unchecked writes
    // white-space nowrap, checked removes it, and mixed leaves the map as it was. The HTML nowrap
    // attribute is cleared whenever a value is written.
    int state = noWrapCheckBox.getState();
    if (state == 0) {
      putAttribute(newInfo, CSS.Attribute.WHITE_SPACE, "nowrap", HTML.Attribute.NOWRAP);
    } else if (state == 2) {
      putAttribute(newInfo, CSS.Attribute.WHITE_SPACE, null, HTML.Attribute.NOWRAP);
    }

    Map<String, String> scopes = new HashMap<String, String>();
    scopes.put(Messages.getMessage(51), null);
    scopes.put("row", "row");
    scopes.put("col", "col");
    scopes.put("colgroup", "colgroup");
    scopes.put("rowgroup", "rowgroup");
    // Scope has no CSS counterpart. It is stored under the plain "scope" key, with no HTML
    // attribute to clear.
    putComboAttribute(newInfo, scopes, scopeCombo, "scope", null);

    // IDs
    Map<Object, Object> map = newInfo;
    final CellDialog dialog = this;
    if (!TablePropertiesEditor.isFlagSet("differentIds",
        dialog.attributes)) {
      String id = dialog.idField.getText();
      // An empty id is stored as null rather than as an empty string.
      if (id.isEmpty()) {
        id = null;
      }
      map.put(HTML.Attribute.ID, id);
    }

    state = dialog.headerCheckBox.getState();
    // Checked turns the cell into TH and unchecked into TD. Mixed keeps each cell's tag and axis
    // as they are.
    if (state == 2) {
      map.put(AttributeSet.NameAttribute, HTML.Tag.TH);

      String axisValue = dialog.axisField.getText();
      if (!axisValue.isEmpty()) {
        // user entered value
        map.put("axis", axisValue);
      } else if (!TablePropertiesEditor.isFlagSet("differentAxes", dialog.attributes)) {
        // If different Axis then we don't remove the previous value. Otherwise the attribute is removed.
        map.put("axis", null);
      }

    } else if (state == 0) {
      map.put(AttributeSet.NameAttribute, HTML.Tag.TD);
      // data cells never carry an axis attribute
      map.put("axis", null);

    }

    // A "#" color is written as CSS background-color, and TABLE_OPTION leaves the color untouched.
    // Anything else, including null, clears it. The HTML bgcolor is cleared in both write cases.
    final String background = dialogHelper.getBackgroundColor();
    if (null != background && background.startsWith("#")) {
      putAttribute(newInfo, CSS.Attribute.BACKGROUND_COLOR, background, HTML.Attribute.BGCOLOR);
    } else if (!ColorChooserField.DIFFERENT.equals(background)) {
      putAttribute(newInfo, CSS.Attribute.BACKGROUND_COLOR, null, HTML.Attribute.BGCOLOR);
    }

    map = newInfo;
    final CellDialog d = this;
    state = d.useImageCheck.getState();
    // The address text goes into url(...) unquoted. The mixed state 1 leaves the background image
    // untouched.
    if (state == 2) {
      putAttribute(map, CSS.Attribute.BACKGROUND_IMAGE,
          new StringBuilder("url(").append(d.imageAddressField.getText()).append(')').toString(),
          HTML.Attribute.BACKGROUND);
    } else if (state == 0) {
      putAttribute(map, CSS.Attribute.BACKGROUND_IMAGE, null, HTML.Attribute.BACKGROUND);
    }
    // In the mixed header state the class combo is disabled by CellTypeListener, so each cell
    // keeps its class.
    if (headerCheckBox.getState() != 1) {
      final ClassOption classOption = (ClassOption) classCombo.getModel().getSelectedItem();
      final String className = classOption.getClassName();
      newInfo.put(HTML.Attribute.CLASS, className);
    }
    return newInfo;
  }

  /**
   * Helper method to add width or height attribute into the map.
   *
   * @param attributes the map of html attributes
   * @param widget the widget holding the width/height information
   * @param css the css attribute
   * @param html the html attribute
   */
  private static void putSizeAttribute(Map<Object, Object> attributes, SizeControl widget, CSS.Attribute css,
      HTML.Attribute html) {
    // Despite the name, this is true for every state except 1 (mixed). Checked and unchecked both
    // write the value from SizeControl.getValue.
    boolean notSpecified = !widget.specifyCheck.isState(1);
    if (notSpecified) {
      String entry = widget.getValue();
      putAttribute(attributes, css, entry, html);
    }
  }

  /**
   * Helper method to add entry into the map. The selected combo box entry is looked up in
   * {@code comboValues} to find the value to store. The map is left unchanged while the entry for
   * differing values is selected.
   *
   * @param attributes the map of html attributes
   * @param comboValues the mapping between the combo box entry and the attribute value
   * @param combo the combobox holding the information
   * @param cssAttrib the css attribute
   * @param htmlAttrib the html attribute
   */
  private static void putComboAttribute(
      Map<Object, Object> attributes, Map<String, String> comboValues,
      JComboBox combo, Object cssAttrib, Object htmlAttrib) {
    String key = (String) combo.getSelectedItem();
    // The "different" entry leaves both the CSS and the HTML attribute unchanged.
    if (!key.equals(Messages.getMessage(873))) {
      String value = comboValues.get(key);
      putAttribute(attributes, cssAttrib, value, htmlAttrib);
    }
  }

  /**
   * Helper method to add entry into the map.
   *
   * @param attributes the attributes set to modify
   * @param newCss the css property
   * @param value the css value
   * @param oldHtml the old html attribute to remove
   */
  private static void putAttribute(Map<Object, Object> attributes, Object newCss, String value, Object oldHtml) {
    // Null values are stored as entries rather than removing keys, so the returned map still lists
    // every attribute the form touched.
    if (newCss != null) {
      attributes.put(newCss, value);
    }
    if (oldHtml != null) {
      // always remove possibly conflicting html attributes
      attributes.put(oldHtml, null);
    }
  }

  final void onHeaderToggled() {
    // The axis field is enabled only when the check box is fully checked (state 2); unchecked and
    // mixed both disable it.
    if (!headerCheckBox.isSelected() || headerCheckBox.getState() != 2) {
      resetAxisField();
    } else {
      axisField.setEnabled(true);
      axisField.setEditable(true);
    }
  }

}
