/*
 * Lazily builds one shared JColorChooser through the memoized supplier. Its first chooser panel
 * gets an extra row holding a label and a six-column hex text field. The field's document is a
 * HexDocument whose listener, HexFieldBinding, links the field to the chooser.
 */
package app.editor;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * This class represents the provider of the JColorChooser service.
 */
public final class ColorChooserFactory {
    /**
     * The provider of a single shared colour chooser so that we can add hex value support
     * without messing with the standard colour chooser
     */
    public static final Supplier<JColorChooser> colorChooser =
            Memoizers.memoize(new Supplier<JColorChooser>() {
                @Override
                public JColorChooser get() {
                    final JColorChooser chooser = new JColorChooser();
                    final JTextField hexDisplay = ComponentFactory.createTextField(6);
                    // Only the first chooser panel gets the hex row. It is switched to a vertical
                    // BoxLayout, and glue added before and after the row pads it below the panel's
                    // existing components.
                    final AbstractColorChooserPanel chooserPanel = chooser.getChooserPanels()[0];
                    chooserPanel.setLayout(new BoxLayout(chooserPanel, BoxLayout.Y_AXIS));
                    chooserPanel.add(Box.createGlue());
                    final Box hexDisplayPanel = Box.createHorizontalBox();
                    hexDisplayPanel.add(Box.createGlue());
                    hexDisplayPanel.add(ComponentFactory.createLabel(Messages.getMessage(300) + ":"));
                    // Capping the maximum size at the preferred size stops BoxLayout from
                    // stretching the field past its six columns.
                    hexDisplay.setMaximumSize(hexDisplay.getPreferredSize());
                    hexDisplayPanel.add(hexDisplay);
                    final HexDocument hexDocument = new HexDocument();
                    hexDocument.addDocumentListener(new HexFieldBinding(chooser, hexDisplay));
                    hexDisplay.setDocument(hexDocument);
                    hexDisplayPanel.add(Box.createGlue());
                    chooserPanel.add(hexDisplayPanel);
                    chooserPanel.add(Box.createGlue());
                    // This is set after the document and its listener are installed, so the
                    // initial value passes through HexFieldBinding.
                    hexDisplay.setText("ffffff");
                    hexDisplay.setName("hexValue");
                    return chooser;
                }
            });
}
