package app.editor;

import com.lorvoria.editlive.common.EditorContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** The background colour row of the table and cell dialogs: caption, colour text and chooser button, or "different values". */
public final class ColorChooserField {
    /** The value while different colours are shown and left as they are. */
    public static final String DIFFERENT = "different";

    private final JDialog owner;
    private final EditorContext context;
    private final JLabel caption = ComponentFactory.createLabel(Messages.getMessage(1456));
    private final JTextField field = ComponentFactory.createTextField(10);
    private final JButton chooseButton = ComponentFactory.createButton("...");
    private boolean different;
    /**
     * Marks text set by code, so that only the user's typing ends the different state.
     */
    private boolean settingText;

    /** editable: whether the colour can be typed, not only chosen. */
    public ColorChooserField(final JDialog owner, final EditorContext context, final boolean editable) {
        this.owner = owner;
        this.context = context;
        field.setName("backgroundColor");
        field.setEditable(editable);
        caption.setLabelFor(field);
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                edited();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                edited();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                edited();
            }
        });
        chooseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                choose();
            }
        });
    }

    private void edited() {
        // setText fires document events too; ignoring them while settingText holds keeps different
        // as it was set.
        if (!settingText) {
            different = false;
        }
    }

    private void setText(final String text) {
        settingText = true;
        field.setText(text);
        settingText = false;
    }

    /** Adds the caption and the field with its button as a new row below the rows already in the container. */
    public void addComponents(final Container container) {
        // Field and button side by side, 4 pixels apart; the button keeps its size at the line
        // end.
        final JPanel row = new JPanel(new BorderLayout(4, 0));
        row.setOpaque(false);
        row.add(field, BorderLayout.CENTER);
        row.add(chooseButton, BorderLayout.LINE_END);
        // Without a GridBagLayout the two parts are only appended, and the container's layout
        // places them.
        if (!(container.getLayout() instanceof GridBagLayout)) {
            container.add(caption);
            container.add(row);
            return;
        }
        final GridBagLayout layout = (GridBagLayout) container.getLayout();
        int next = 0;
        for (final Component component : container.getComponents()) {
            final GridBagConstraints c = layout.getConstraints(component);
            // The next row lies below the lowest one in use; a gridheight of 0 or less (REMAINDER,
            // RELATIVE) counts as one row. A component at gridy 2 spanning 2 rows gives 4.
            next = Math.max(next, c.gridy + Math.max(c.gridheight, 1));
        }
        // Column 0 keeps its width; column 1 takes all the extra width, and the field stretches
        // with it.
        container.add(caption, cell(0, next, 0.0, GridBagConstraints.NONE, new Insets(3, 10, 3, 0)));
        container.add(row, cell(1, next, 1.0, GridBagConstraints.HORIZONTAL, new Insets(3, 6, 3, 10)));
    }

    private static GridBagConstraints cell(final int x, final int y, final double weight, final int fill,
                                           final Insets insets) {
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.weightx = weight;
        c.fill = fill;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = insets;
        return c;
    }

    public void setColor(final String color) {
        different = false;
        // null shows as an empty field, which getBackgroundColor reads back as null.
        setText(color == null ? "" : color);
    }

    /** Shows that the selected cells have different colours; they keep them unless a colour is set. */
    public void showDifferentBackground() {
        setText(Messages.getMessage(873));
        different = true;
    }

    /** The colour as "#rrggbb" (as typed when it is no colour), null for none, DIFFERENT while untouched. */
    public String getBackgroundColor() {
        // While different holds, the field shows a message, not a colour, so the text is not read.
        if (different) {
            return DIFFERENT;
        }
        final String text = field.getText().trim();
        if (text.isEmpty()) {
            return null;
        }
        final Color color = CssColorParser.parseColor(text);
        // Text the parser cannot read is returned as typed; readable text is returned in
        // ColorFormat's form.
        return color == null ? text : ColorFormat.format(color);
    }

    public String getColorValue() {
        return getBackgroundColor();
    }

    /** Opens the colour chooser at the current colour and takes the chosen one. */
    private void choose() {
        final JColorChooser chooser = ColorChooserFactory.colorChooser.get();
        // The chooser starts from the typed colour only when there is one; otherwise it keeps the
        // colour it already has.
        if (!different && !field.getText().trim().isEmpty()) {
            ComponentUtils.showDialog(chooser, field.getText().trim(),
                context.getDocument().getEditorDocument().getStyleSheet());
        }
        final JDialog dialog = JColorChooser.createDialog(owner, caption.getText(), true, chooser, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Runs only on OK, since cancel has a null listener; setColor also ends the
                // different state.
                setColor(ColorFormat.format(chooser.getColor()));
            }
        }, null);
        // The dialog is modal, so this blocks until it is closed.
        dialog.setVisible(true);
    }
}
