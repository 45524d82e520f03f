/*
 * Dialog for a hidden input's name and value. It is prefilled from the given map, and
 * getProperties binds the two fields back into that same map and returns it. The name field, value
 * label, constraints and button panel come from the parent dialog, and setupDialog runs before the
 * value field and buttons are laid out.
 */
package app.editor;

import java.awt.Container;
import java.awt.Frame;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class HiddenFieldDialog extends PropertiesDialog {

    private final JTextField valueField = ComponentFactory.createTextField();
    private Map<Object, Object> properties;


    public HiddenFieldDialog(Frame owner, Map<Object, Object> properties) {
        super(owner, Messages.getMessage(1278));
        this.properties = properties;
        setResizable(false);
        valueLabel.setText(Messages.getMessage(1275));
        setupDialog();
        Container contentPane = getContentPane();
        LayoutHelper.addField(constraints, contentPane, valueField);
        LayoutHelper.addButtons(constraints, contentPane, buttonPanel());
        ComponentUtils.styleDialog(this);

        // Only keys present in the map fill a field, so a new hidden input opens with both fields
        // empty.
        if (properties.containsKey(HTML.Attribute.NAME)) {
            nameField.setText(properties.get(HTML.Attribute.NAME).toString());
        }
        if (properties.containsKey(HTML.Attribute.VALUE)) {
            valueField.setText(properties.get(HTML.Attribute.VALUE).toString());
        }
    }

    public final Map<Object, Object> getProperties() {
        PropertyBinder.bind(nameField, properties);
        PropertyBinder.bind(properties, HTML.Attribute.VALUE, valueField);
        return properties;
    }

}
