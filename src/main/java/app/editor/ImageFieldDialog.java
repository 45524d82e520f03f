/*
 * Dialog for an image input, laid out as a name row and a value row above the buttons, and
 * prefilled from the given map. getProperties binds these fields and the inherited image fields
 * (source, border, spacing, alt text and size) back into the same map, applies them, and returns
 * it. isApproved treats a result of 0 as approval.
 */
package app.editor;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class ImageFieldDialog extends AbstractDialog implements PropertyDialog {

    private JLabel nameLabel;
    private JLabel valueLabel;
    private JTextField nameField;
    private JTextField valueField;


    public ImageFieldDialog(Frame owner, Map<Object, Object> properties, String base) {
        super(owner);
        nameLabel = ComponentFactory.createLabel(Messages.getMessage(1267));
        valueLabel = ComponentFactory.createLabel(Messages.getMessage(1275));
        nameField = ComponentFactory.createTextField();
        valueField = ComponentFactory.createTextField();
        baseUrl = base;
        this.properties = properties;
        try {
            GridBagConstraints gridBagConstraints = getConstraints();
            // Each row puts a label across two grid columns and then a field with REMAINDER, which
            // ends the row. The first row gets a top inset of 20, and the label a left inset of
            // 20.
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.anchor = GridBagConstraints.LINE_START;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets.top = 20;
            gridBagConstraints.insets.left = 20;
            getContentPane().add(nameLabel, gridBagConstraints);
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets.left = 0;
            // The right inset set here is never reset, so the second label also has a right inset
            // of 20.
            gridBagConstraints.insets.right = 20;
            getContentPane().add(nameField, gridBagConstraints);

            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.anchor = GridBagConstraints.LINE_START;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            // The second row uses a smaller top gap of 14; fill is still HORIZONTAL from the first
            // row.
            gridBagConstraints.insets.top = 14;
            gridBagConstraints.insets.left = 20;
            getContentPane().add(valueLabel, gridBagConstraints);
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.insets.left = 0;
            gridBagConstraints.insets.right = 20;
            getContentPane().add(valueField, gridBagConstraints);

            addButtons(gridBagConstraints);
            setupDialog();

            // The values are cast to String, so these prefills expect string attribute values.
            if (properties.containsKey(HTML.Attribute.NAME)) {
                nameField.setText((String) properties.get(HTML.Attribute.NAME));
            }
            if (properties.containsKey(HTML.Attribute.VALUE)) {
                valueField.setText((String) properties.get(HTML.Attribute.VALUE));
            }

        } catch (Exception e) {
            log.error("Unable to initialise Image Properties Dialog", e);
        }
    }

    @Override
    public final Map<Object, Object> getProperties() {
        PropertyBinder.bind(nameField, properties);
        PropertyBinder.bind(properties, HTML.Attribute.VALUE, valueField);
        PropertyBinder.bind(properties, HTML.Attribute.SRC, srcField);
        PropertyBinder.bind(properties, HTML.Attribute.BORDER, borderField);

        PropertyBinder.bind(properties, HTML.Attribute.HSPACE, hspaceField);
        PropertyBinder.bind(properties, HTML.Attribute.VSPACE, vspaceField);
        PropertyBinder.bind(properties, HTML.Attribute.ALT, altField);
        // Without a specified size, width and height are stored as null. setFieldProperties leaves
        // nulls out of the new set but still lists their keys, so the size is not carried over.
        if (sizeOptions.isSpecified()) {
            PropertyBinder.bind(properties, HTML.Attribute.WIDTH, String.valueOf(sizeOptions.getWidth()));
            PropertyBinder.bind(properties, HTML.Attribute.HEIGHT, String.valueOf(sizeOptions.getHeight()));
        } else {
            properties.put(HTML.Attribute.HEIGHT, null);
            properties.put(HTML.Attribute.WIDTH, null);
        }
        applyProperties(properties);
        return properties;
    }

    @Override
    public final boolean isApproved() {
        if (getResult() == 0) {
            return true;
        } else {
            return false;
        }
    }

}
