/*
 * Edits a table's attributes in a dialog: alignment, cell padding and spacing, width and height,
 * border and border collapse, CSS class, background colour and image, summary and caption. The
 * constructor copies the passed map, builds and lays out the controls in createComponents, and
 * then fills them from the map, preferring CSS keys over HTML ones. Failures during this step are
 * logged, and construction carries on with whatever was loaded. collectAttributes later writes the
 * controls' values back into the same copy, using "blank" or null for cleared values, and returns
 * it. A close veto checks an edited caption against the operation manager before the dialog may
 * close.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class TablePropertiesDialog2 extends ImageSelectDialogBase {
   
	private static final Log LOG = LogFactory.getLog(TablePropertiesDialog2.class);

    /**
     * Private copy of the caller's map. Loading reads values from it, and collectAttributes
     * mutates and returns this same instance, so repeated calls accumulate into one map.
     */
    private final Map<Object, Object> attributes;

    private JLabel headerLabel = ComponentFactory.createLabel();
    private JLabel alignmentLabel = ComponentFactory.createLabel(Messages.getMessage(1495));
    private JLabel tableAlignmentLabel = ComponentFactory.createLabel(Messages.getMessage(1597));
    private JLabel cellPaddingLabel = ComponentFactory.createLabel(Messages.getMessage(31));
    private JLabel cellSpacingLabel = ComponentFactory.createLabel(Messages.getMessage(33));
    private JLabel sizeLabel = ComponentFactory.createLabel();
    private JLabel borderLabel = ComponentFactory.createLabel(Messages.getMessage(24));
    private JLabel optionsLabel = ComponentFactory.createLabel();
    private JLabel summaryLabel = ComponentFactory.createLabel(Messages.getMessage(1457));
    private JLabel captionLabel = ComponentFactory.createLabel(Messages.getMessage(1464)+':');
    private JTextField summaryField = ComponentFactory.createTextField(summaryLabel);
    final JTextField captionField = ComponentFactory.createTextField(0, "captionField", captionLabel);
    final JTextField cellSpacingField = ComponentFactory.createTextField(cellSpacingLabel);
    private JTextField cellPaddingField = ComponentFactory.createTextField(cellPaddingLabel);
    private JTextField borderField = ComponentFactory.createTextField(borderLabel);
    private JComboBox alignmentBox = ComponentFactory.createComboBox("alignmentBox", alignmentLabel);
    private JComboBox tableAlignmentBox = ComponentFactory.createComboBox("tableAlignmentBox", tableAlignmentLabel);
    private IntegerDocument cellPaddingDocument = new IntegerDocument();
    private IntegerDocument cellSpacingDocument = new IntegerDocument();
    private IntegerDocument borderDocument = new IntegerDocument();
    private IntegerDocument heightDocument = new IntegerDocument();
    private IntegerDocument widthDocument = new IntegerDocument();
    private JComboBox widthBox = ComponentFactory.createComboBox("jcomboWidth");
    private JComboBox heightBox = ComponentFactory.createComboBox("jcomboHeight");
    private JTextField heightField = ComponentFactory.createTextField(5);
    private JTextField widthField = ComponentFactory.createTextField(5);
    private JCheckBox specifyHeightCheck = ComponentFactory.createCheckBox(Messages.getMessage(228), true);
    private JCheckBox specifyWidthCheck = ComponentFactory.createCheckBox(Messages.getMessage(230), true);
    /**
     * Each group ties a check box, a numeric field and a combo to one dimension; the constructor
     * loads it with setValue, and collectAttributes reads isSpecified and getValue.
     */
    private final SizeGroup widthGroup = SizeGroupFactory.create(specifyWidthCheck, widthField, widthBox, "width", cellSpacingField, specifyHeightCheck);
    private final SizeGroup heightGroup = SizeGroupFactory.create(specifyHeightCheck, heightField, heightBox, "height", widthBox, borderField);
    private JSeparator headerSeparator = new JSeparator();
    private JSeparator sizeSeparator = new JSeparator();
    private JSeparator imageSeparator = new JSeparator();
    private JSeparator optionsSeparator = new JSeparator();
    final JCheckBox borderCollapseCheck = ComponentFactory.createCheckBox();
    private final OperationManager operationManager;
    private final TagComboFactory tableStyleFactory;
    private final String tableTypeName;
	/**
	 * The caption as loaded, empty when the table had none; the close veto compares against it and
	 * resetCaption restores it.
	 */
	private String originalCaption = "";
	/**
	 * True unless the htmlFilter.xhtmlStrict setting equals "true", ignoring case; it decides
	 * which label and field pairs fill the left-hand rows.
	 */
	private final boolean xhtmlStrict;
	private FormLayout formLayout;
	/**
	 * Created in createComponents from the style factory; collectAttributes casts its selected
	 * item to TagComboItem, so the model must hold such items with one selected.
	 */
	private JComboBox tableClassBox;

	/**
     * Create a new dialog for setting table properties. The constructor creates
     * the dialog components and layout and then updates the component values
     * based on the attributes provided.
     * 
     * @param frame
     *            The frame to which this dialog belongs
     * @param attrs
     *            The attributes of the table.
     * @param editorContext
     *            The editor config.
     * @param editDocument
     *            The document we are editing.
     * @param operationManager
     *            The manager used to check caption changes.
     * @param tableStyleFactory
     *            The factory used to create the classes list.
     * @param tableTypeName
     *            The name passed to the style factory when building the
     *            classes list.
     */
    public TablePropertiesDialog2(Frame frame, Map<Object, Object> attrs,
                                  EditorContext editorContext, EditDocument editDocument,
                                  OperationManager operationManager, 
                                  TagComboFactory tableStyleFactory,
                                  String tableTypeName) {
        super(frame, editorContext);
        this.tableStyleFactory = tableStyleFactory;
        this.tableTypeName = tableTypeName;
        this.editor = editDocument;
        this.operationManager = operationManager;
        this.xhtmlStrict = !("true".equalsIgnoreCase(editorContext.getConfig().getSetting("htmlFilter.xhtmlStrict")));
        // take a copy of whatever attributes they pass us. we modify our copy
        // rather than what they pass in.
        attributes = new HashMap<Object, Object>(attrs);
        // Any exception while building or loading is logged rather than thrown, so construction
        // still finishes and the component names and close veto below are always set up.
        try {
            // The controls must exist before the loading steps below set their values.
            createComponents();
            // then try and initialise the form controls based on what they
            // provide

            // borderCollapse
            if (attrs.containsKey(CssAttributes.borderCollapse)) {
                String collapse = attrs.get(CssAttributes.borderCollapse).toString();

                // Only a "collapse" value ticks the box, and cell spacing is disabled while it is
                // ticked, matching the check box listener in createComponents.
                boolean selected = "collapse".equalsIgnoreCase(collapse);
                borderCollapseCheck.setSelected(selected);
                cellSpacingField.setEnabled(!selected);
            }
        	
            // load background color
            String bgColour = findAttribute(attrs, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR);
    		// findAttribute gives the CSS background-color value precedence over the HTML bgcolor
    		// attribute when both are present.
    		if (bgColour != null) {
    			setBackgroundColor(bgColour);
    			ComponentUtils.showDialog(ColorChooserFactory.colorChooser.get(), bgColour, editor.getStyleSheet());
    		}
    		
    		// Summary is set only when present; otherwise the field keeps its initial state.
    		if (attrs.containsKey("summary")) {
                summaryField.setEnabled(true);
                summaryField.setEditable(true);
                summaryField.setText(attrs.get("summary").toString());
    		}
    		
    		if (attrs.containsKey(HTML.Tag.CAPTION)) {
    			String caption = attrs.get(HTML.Tag.CAPTION).toString();
    			// Remembered so the close veto can detect whether the user edited the caption.
    			originalCaption = caption;
    	        captionField.setText(caption);
    		}
    		
    		String inheritedBgImage = findAttribute(attrs, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND);
    		// A found image ticks the check box and enables the field directly, without going
    		// through onUseImageToggled. The value passes through CssUrlResolver.unquote before
    		// display, while collectAttributes wraps the field text as url(...) when writing back.
    		if (inheritedBgImage != null) {
    			useImageCheck.setSelected(true);
    			imageAddressField.setEnabled(true);
    			imageAddressField.setEditable(true);
    			imageAddressField.setText(CssUrlResolver.unquote(inheritedBgImage));
    		}
    		
            if (attrs.containsKey(HTML.Attribute.CELLSPACING)) {
                // Presence is checked on the caller's map but the value is read from the copy;
                // both hold the same entries here because the copy was just made.
                String cellSpacing = attributes.get(HTML.Attribute.CELLSPACING)
                        .toString();
                cellSpacingField.setText(cellSpacing);
            }

            loadTextAttribute(attrs, cellSpacingField, HTML.Attribute.CELLSPACING);

            if (attrs.containsKey(HTML.Attribute.ALIGN)) {
                String alignment = attributes.get(HTML.Attribute.ALIGN)
                        .toString();
                // HTML align drives the table alignment box, while CSS text-align below drives
                // alignmentBox.
                selectAlignment(alignment, tableAlignmentBox);
            }
            
            if (attrs.containsKey(CSS.Attribute.TEXT_ALIGN)) {
            	String alignment = attributes.get(CSS.Attribute.TEXT_ALIGN)
                .toString();
            	selectAlignment(alignment, alignmentBox);
            }
            
            loadTextAttribute(attrs, cellPaddingField, HTML.Attribute.CELLPADDING);
            loadTextAttribute(attrs, borderField, HTML.Attribute.BORDER);

            // Width and height prefer the CSS value over the HTML attribute; when neither exists,
            // the group receives null.
            applySizeAttribute(attrs, widthGroup, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
            applySizeAttribute(attrs, heightGroup, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
        } catch (Exception e) {
            LOG.error("Unable to initialise Table Properties dialog", e);
        }
        // Names are assigned outside the try, so they are set even when loading failed.
        cellSpacingField.setName("cellSpacingField");
	    cellPaddingField.setName("cellPaddingField");
	    heightField.setName("heightField");
	    borderField.setName("borderField");
	    widthField.setName("widthField");
	    TooltipUtils.setTooltip(widthField, Messages.getMessage(260));
	    widthBox.setName("jcomboWidth");
	    heightBox.setName("jcomboHeight");
	    specifyHeightCheck.setName("specifyHeight");
	    specifyWidthCheck.setName("specifyWidth");
	    borderCollapseCheck.setName("borderCollapse");
        captionLabel.setName("lblCaption");
        summaryLabel.setName("lblSummary");
	    browseButton.setName("selectImage");
	    useImageCheck.setName("useImage");
	    
	    summaryField.setName("summaryField");
	    
		// Closing is allowed at once when the caption is unchanged. Otherwise the edit is run
		// through OperationRunner with the operation manager, and a refusal restores the original
		// caption and keeps the dialog open.
		DialogCloseVeto vetoCaption = new DialogCloseVeto() {
			@Override
			public final boolean canClose(JDialog comp) {
				if (captionField.getText().equals(originalCaption)) {
					return true;
				}
				if (OperationRunner.run(captionField, operationManager,
						1594)) {
					return true;
				} else {
					resetCaption();
					return false;
				}
			}
		};
		dialogSupport.addVetoer(vetoCaption);
    }
    
    private void applySizeAttribute(Map<Object, Object> attrs, SizeGroup group, CSS.Attribute cssAttribute,  HTML.Attribute htmlAttribute) {
    	String find = findAttribute(attrs, cssAttribute, htmlAttribute);
    	group.setValue(find);
	}

	/** If the parameter is stored in the map then set the field from whatever is in our copy of the attributes. */
    private void loadTextAttribute(Map<Object, Object> attrs, JTextField field, Object param) {
    	if (attrs.containsKey(param)) {
    		Object value = attributes.get(param);
			field.setText(value.toString());
    	}
    }
    
    /**
     * Look up the map looking for either key. If the map contains the "primary"
     * key return the value held for it in our copy of the attributes. Otherwise
     * if the "secondary" key is found then return the value held for that key
     * in our copy. If neither key is found then return null
     * 
     * @param data
     *            The map of html attributes
     * @param primary
     *            The primary reference key
     * @param secondary
     *            The secondary check key if the primary is not set
     * @return The String found to which the key refers or null if it does not
     *         exist.
     */
    private String findAttribute(Map<Object, Object> data, Object primary, Object secondary) {
    	if (data.containsKey(primary)) {
    		return attributes.get(primary).toString();
    	} else if (data.containsKey(secondary)) {
    		return attributes.get(secondary).toString();
    	}
    	return null;
    }

    private void createComponents() {

        // Start by setting the properties of the components to some sensible
        // values
        this.getContentPane().setLayout(null);
        headerLabel.setText(Messages.getMessage(96));
        sizeLabel.setText(Messages.getMessage(26));
        imageLabel.setText(Messages.getMessage(1458));
        // Each numeric field gets its own IntegerDocument instance; a Swing document holds one
        // text, so fields sharing a document would show the same value.
        cellSpacingField.setDocument(cellSpacingDocument);
        cellSpacingField.setHorizontalAlignment(JTextField.LEADING);
        cellPaddingField.setNextFocusableComponent(cellSpacingField);
        cellPaddingField.setDocument(cellPaddingDocument);
        cellPaddingField.setHorizontalAlignment(JTextField.LEADING);

        // Both alignment boxes get the same four items; positions 1 to 3 are what selectAlignment
        // and storeAlignment map to left, right and center.
        populateAlignments(alignmentBox);
        populateAlignments(tableAlignmentBox);

        alignmentBox.setNextFocusableComponent(cellPaddingField);

        ComponentUtils.styleButtons(this);
        this.setTitle(Messages.getMessage(240));
        borderField.setDocument(borderDocument);
        borderField.setHorizontalAlignment(JTextField.LEADING);
        this.browseButton.setNextFocusableComponent(summaryField);
        summaryField.setNextFocusableComponent(captionField);

        borderCollapseCheck.setText(Messages.getMessage(1535));
        // Ticking border collapse disables cell spacing, the same rule the constructor applies
        // when loading.
        borderCollapseCheck.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent source) {
                    cellSpacingField.setEnabled(!borderCollapseCheck.isSelected());
                }
            }
        );

        widthField.setDocument(widthDocument);
        widthField.setHorizontalAlignment(JTextField.LEADING);

        heightField.setDocument(heightDocument);
        heightField.setHorizontalAlignment(JTextField.LEADING);

        optionsLabel.setText(Messages.getMessage(296));

        // Now the properties are good, time to layout the components
		Container contentPane = getContentPane();
		// Each addRow and addSizedRow call below adds the next row through this layout, so the
		// dialog's row order follows the call order.
		formLayout = new FormLayout(contentPane);

		formLayout.addRow(headerLabel, headerSeparator);

		//
		// Track the left hand labels and fields
		//
		List<JComponent> labels = new ArrayList<JComponent>(5);
		// Both lists always end with four entries, which the row calls index 0 to 3.
		List<JComponent> fields = new ArrayList<JComponent>(5);

		TablePropertiesDialog2.addComponentPair(labels, fields, alignmentLabel, alignmentBox);

		// In strict mode the table alignment pair takes slot 1, pushing padding and spacing to
		// slots 2 and 3. Otherwise padding and spacing sit in slots 1 and 2, and an empty label
		// pair fills slot 3.
		if (xhtmlStrict) {
			TablePropertiesDialog2.addComponentPair(labels, fields, tableAlignmentLabel, tableAlignmentBox);
		}

		TablePropertiesDialog2.addComponentPair(labels, fields, cellPaddingLabel, cellPaddingField);
		TablePropertiesDialog2.addComponentPair(labels, fields, cellSpacingLabel, cellSpacingField);

		if (!xhtmlStrict) {

			TablePropertiesDialog2.addComponentPair(labels, fields,
					ComponentFactory.createLabel(),
					ComponentFactory.createLabel());
		}
		//
		// Now add the rows
		//
		formLayout.addRow(labels.get(0), fields.get(0));
		// Example without strict mode, the rows run: alignment, width check, padding, width field,
		// spacing, height check, two empty labels, height field. With strict mode they run:
		// alignment, width check, table alignment, width field, padding, height check, spacing,
		// height field.
		formLayout.addRow(specifyWidthCheck);
		formLayout.addRow(labels.get(1), fields.get(1));
		formLayout.addSizedRow(widthField, widthBox);

		formLayout.addRow(labels.get(2), fields.get(2));
		formLayout.addRow(specifyHeightCheck);
		formLayout.addRow(labels.get(3), fields.get(3));
		formLayout.addSizedRow(heightField, heightBox);

		// The combo is built for the TABLE tag and then given the model that the factory returns
		// for tableTypeName.
		this.tableClassBox = tableStyleFactory.createTagCombo(Collections.singletonList(HTML.Tag.TABLE));
		DefaultComboBoxModel tableClassModel = tableStyleFactory.modelForTag(tableTypeName, HTML.Tag.TABLE);
		tableClassBox.setModel(tableClassModel);
		JLabel tableClassLabel = ComponentFactory.createLabel(Messages.getMessage(305) + ':');
		formLayout.addSizedRow(tableClassLabel, tableClassBox);
		
		formLayout.addRow(sizeLabel, sizeSeparator);

		formLayout.addRow(borderLabel, borderField);
		formLayout.addRow(borderCollapseCheck);
		formLayout.addRow(optionsLabel, optionsSeparator);
		
		// Called after the options heading row and before the image panel row is added.
		installContentContainer(contentPane);
		
        // The image check box, field and browse button are placed in imagePanel, which then goes
        // in as a single row.
        ImageOptionsLayout.layoutImageOptions(editContext.getConfig(), this.imagePanel, useImageCheck, imageAddressField, browseButton);

        formLayout.addRow(imagePanel);
        
        formLayout.addRow(imageLabel, separator);
        formLayout.addRow(summaryLabel, summaryField);
        formLayout.addRow(captionLabel, captionField);
        formLayout.addRow(imageSeparator);        
		
		//
		// Create the dialog support
		//
		JPanel dlgPanel = dialogSupport.buildPanel();
		
		// The button panel is added last, after which pack sizes the dialog to fit every row.
		formLayout.addSizedRow(dlgPanel);
		
		pack();
		
		ComponentFactory.applyDialogStyle(this);		
    }
    
    /**
     * Used by the close veto when the caption change is refused.
     */
    protected final void resetCaption() {
        this.captionField.setText(originalCaption);
    }

    private static void selectAlignment(String value, JComboBox box) {
    	// Any other value, including "blank", leaves the box's current selection untouched.
    	if ("left".equalsIgnoreCase(value)) {
    		box.setSelectedIndex(1);
    	} else if ("right".equalsIgnoreCase(value)) {
    		box.setSelectedIndex(2);
    	} else if ("center".equalsIgnoreCase(value)) {
    		box.setSelectedIndex(3);
		}
    }

    /**
     * Keeps the two lists in step, so the same index gives a label and its field.
     */
    private static void addComponentPair(List<JComponent> labels, List<JComponent> fields, JComponent label, JComponent field) {
        labels.add(label);
        fields.add(field);
    }
    
	private static void populateAlignments(JComboBox box) {
		box.addItem(Messages.getMessage(51));
		box.addItem(Messages.getMessage(97));
		box.addItem(Messages.getMessage(214));
		box.addItem(Messages.getMessage(34));
	}
    
    /**
     * Writes every control's value into the attribute copy, overwriting entries, and returns that
     * same map rather than a new one. Cleared numeric fields become the string "blank", while
     * cleared text and removed styles become null values; the keys stay present in each case.
     */
    public final Map<Object, Object> collectAttributes() {
        String buf = cellSpacingField.getText();
        // Example: an empty spacing field stores "blank", while "4" stores "4".
        if (buf.isEmpty()) {
            attributes.put(HTML.Attribute.CELLSPACING, "blank");
        } else {
            attributes.put(HTML.Attribute.CELLSPACING, buf);
        }
        buf = cellPaddingField.getText();
        if (buf.isEmpty()) {
            attributes.put(HTML.Attribute.CELLPADDING, "blank");
        } else {
            attributes.put(HTML.Attribute.CELLPADDING, buf);
        }
        buf = borderField.getText();
        if (buf.isEmpty()) {
            attributes.put(HTML.Attribute.BORDER, "blank");
        } else {
            try {
				attributes.put(HTML.Attribute.BORDER, buf);
			} catch (NumberFormatException e) {
				LOG.error("Border size " + buf + " is too large and therefore ignored");
			}
        }

        storeAlignment(alignmentBox, CSS.Attribute.TEXT_ALIGN);
        // The table alignment is stored even when its row is not laid out; then the box keeps
        // whatever selection loading gave it.
        storeAlignment(tableAlignmentBox, HTML.Attribute.ALIGN);

        //Set the new table size attributes.
        putSizeAttribute(attributes, HTML.Attribute.WIDTH,  CSS.Attribute.WIDTH,  widthGroup);
        // HTML width and height are always set to "blank"; only the CSS keys carry a size.
        putSizeAttribute(attributes, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, heightGroup);

        buf = summaryField.getText();
        if (buf.isEmpty()) {
        	// An empty summary is recorded as a null value, so the key is present but cleared.
        	attributes.put("summary",null);
        } else {
        	attributes.put("summary", buf);
        }
        String caption = captionField.getText();
        if (caption.isEmpty()) {
        	attributes.put(HTML.Tag.CAPTION, null);
        } else {
        	attributes.put(HTML.Tag.CAPTION, caption);
        }
        // bgcolor is nulled in both branches, so the colour is only ever written as CSS
        // background-color.
        String bgColour = dialogHelper.getColorValue();
        if (bgColour == null) {
            attributes.put(HTML.Attribute.BGCOLOR, null);
            attributes.put(CSS.Attribute.BACKGROUND_COLOR, null);
        } else {
            attributes.put(HTML.Attribute.BGCOLOR, null);
            attributes.put(CSS.Attribute.BACKGROUND_COLOR, bgColour);
        }
        
		String bgImage = imageAddressField.getText();
		// The image is written only when the box is ticked and the address is non-empty; for
		// example, img/bg.png becomes url(img/bg.png). The HTML background attribute is always
		// nulled.
		if (useImageCheck.isSelected() && !bgImage.isEmpty()) {
            attributes.put(HTML.Attribute.BACKGROUND, null);
            attributes.put(CSS.Attribute.BACKGROUND_IMAGE, "url(" + bgImage + ")");
		} else {
			attributes.put(HTML.Attribute.BACKGROUND, null);
		    attributes.put(CSS.Attribute.BACKGROUND_IMAGE, null);
		}
		
        // Unticked stores a null value rather than removing the key.
        if (borderCollapseCheck.isSelected()) {
            attributes.put(CssAttributes.borderCollapse, "collapse");
        }
        else {
            attributes.put(CssAttributes.borderCollapse, null);
        }
        
        // The class model must hold TagComboItem entries with one selected for this cast and call
        // to succeed.
        TagComboItem classes = (TagComboItem) tableClassBox.getModel().getSelectedItem();
        String className = classes.getClassName();
        attributes.put(HTML.Attribute.CLASS, className);
        
        return attributes;
    }

	/**
	 * Always put "blank" against the first key. If the group is specified then
	 * put the value of the group against the second key, otherwise put
	 * "blank" against it.
	 *  
	 * @param attrs The attributes to push against
	 * @param key1 The first key
	 * @param key2 The second key
	 * @param group The group holding the value for the second key
	 */
    private static void putSizeAttribute(Map<Object, Object> attrs, Object key1, Object key2, SizeGroup group) {
		attrs.put(key1, "blank");
		attrs.put(key2, group.isSpecified() ? group.getValue() : "blank");
	}

	private void storeAlignment(JComboBox box, Object key) {
		// Mirrors selectAlignment: positions 1 to 3 give left, right and center, and position 0 or
		// no selection (-1) stores "blank".
		switch (box.getSelectedIndex()) {
        case 1:
        	attributes.put(key, "left");
        	break;
        case 2:
        	attributes.put(key, "right");
            break;
        case 3:
        	attributes.put(key, "center");
        	break;
        default:
        	attributes.put(key, "blank");
            break;
        }
	}
}
