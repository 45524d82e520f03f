/*
 * Lays out an image-option panel with a checkbox on the first row, a text field below it, and
 * either a browse button or an empty placeholder to the right of the field.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.EditorConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ImageOptionsLayout {

  static void layoutImageOptions(EditorConfig editorConfig,
                                         JPanel panel,
                                         JCheckBox checkBox,
                                         JTextField textField,
                                         JButton browseButton) {
    GridBagConstraints constraints;
    panel.setLayout(new GridBagLayout());
    constraints = new GridBagConstraints();

    constraints.anchor = GridBagConstraints.LINE_START;
    panel.add(checkBox, constraints);
    // With gridx fixed at 0 and gridy left RELATIVE, the text field goes into column 0 of the row
    // below the checkbox.
    constraints.gridx = 0;

    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.weightx = 0.4d;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets.top = 8;
    constraints.insets.left = 8;
    panel.add(textField, constraints);
    constraints.gridx = GridBagConstraints.RELATIVE;
    constraints.gridy = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 0.0d;
    constraints.fill = GridBagConstraints.NONE;
    // Only a setting equal to "false", in any case, swaps in the placeholder; any other value,
    // null included, shows the browse button.
    if ("false".equalsIgnoreCase(editorConfig.getSetting("mediaSettings.images.allowLocalImages"))) {
      panel.add(new JPanel(), constraints);
    } else {
      panel.add(browseButton, constraints);
    }
  }
}
