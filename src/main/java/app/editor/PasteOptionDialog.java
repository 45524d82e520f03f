/*
 * Dialog that lists the paste modes given by the caller, shows a description of the highlighted
 * mode, and reports the chosen mode and whether the user accepted. The constructor stores the
 * modes and builds everything in initLayout. List labels come from message ids, and
 * getSelectedOption maps them back to modes through the same ids. The descriptions map ties each
 * label to the text that valueChanged displays. ImportModeResolver shows the dialog, then reads
 * isConfirmed and getSelectedOption.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* This class represents the PasteOption dialog.
*/
public final class PasteOptionDialog extends JDialog implements ListSelectionListener {
    private final JLabel titleLabel = ComponentFactory.createLabel(Messages.getMessage(1160));
    private JList optionList;
    /**
     * Keyed by the same label texts placed in the list, so the selected value looks up its
     * description directly.
     */
    private final Map<String, String> descriptions = new HashMap<String, String>();
    private final JLabel descriptionLabel = ComponentFactory.createLabel("");
    private final ImportMode[] options;
    /**
     * Builds the button row and records acceptance, which isConfirmed reads.
     */
    private final DialogButtonController buttonPanel = new DialogButtonController(this);

    /**
    * Creates a new instance of PasteOptionDialog
    */
    public PasteOptionDialog(final Frame parent, final ImportMode[] options) {
        super(parent);
        this.options = options;

        // Runs after options is assigned, because initLayout builds the list contents from it.
        initLayout();
    }

    /**
    * A helper method that initializes the layout for this dialog.
    */
    private void initLayout() {
        setTitle(Messages.getMessage(1159));

        // Each key is a list label, and each value is the text shown in the description label when
        // that entry is selected.
        descriptions.put(Messages.getMessage(1164), Messages.getMessage(1165));
        descriptions.put(Messages.getMessage(1166), Messages.getMessage(1167));
        descriptions.put(Messages.getMessage(1169), Messages.getMessage(1170));
        descriptions.put(Messages.getMessage(1162), Messages.getMessage(1163));

        String[] listData;
        final List<String> filteredListData = new ArrayList<String>();

        // A non-empty array is turned into labels in array order. NONE and USER_PROMPT have no
        // case and are dropped, so {USER_PROMPT, PLAIN_TEXT} gives a one-entry list. An empty
        // array shows all four labels instead.
        if (options.length > 0) {
            for (final ImportMode option : options) {
                switch (option) {
                    case PLAIN_TEXT:
                    {
                        filteredListData.add(Messages.getMessage(1162));
                        break;
                    }
                    case HTML_CLEAN:
                    {
                        filteredListData.add(Messages.getMessage(1169));
                        break;
                    }
                    case HTML_STYLED_INLINE:
                    {
                        filteredListData.add(Messages.getMessage(1164));
                        break;
                    }
                    case HTML_STYLED_EMBEDDED:
                    {
                        filteredListData.add(Messages.getMessage(1166));
                        break;
                    }
                }
            }
            listData = filteredListData.toArray(new String[filteredListData.size()]);
        } else {
            listData = new String[]{Messages.getMessage(1162), Messages.getMessage(1169), // plainText + cleanHTML
                        Messages.getMessage(1164), Messages.getMessage(1166)
                    }; // mergeStyles + embeddedStyles
        }
        optionList = ComponentFactory.createList(listData);
        optionList.setName("pasteAsList");

        // Makes every entry visible without scrolling.
        optionList.setVisibleRowCount(listData.length);

        final JPanel buttons = buttonPanel.buildPanel();

        getContentPane().setLayout(new GridBagLayout());

        // One constraints object is reused, so the anchor and insets set for an earlier row carry
        // over to later rows unless changed again. The bottom inset is only set for the button
        // row.
        GridBagConstraints CONSTRAINTS = new GridBagConstraints();
        CONSTRAINTS.anchor = GridBagConstraints.LINE_START;
        CONSTRAINTS.insets.top = 20;
        CONSTRAINTS.insets.left = 12;
        CONSTRAINTS.insets.right = 12;
        getContentPane().add(titleLabel, CONSTRAINTS);
        CONSTRAINTS.gridy = 1;
        CONSTRAINTS.fill = GridBagConstraints.BOTH;
        CONSTRAINTS.insets.top = 8;
        CONSTRAINTS.insets.left = 20;
        CONSTRAINTS.insets.right = 20;
        getContentPane().add(new JScrollPane(optionList), CONSTRAINTS);
        CONSTRAINTS.gridy = 3;
        CONSTRAINTS.fill = GridBagConstraints.NONE;
        getContentPane().add(descriptionLabel, CONSTRAINTS);
        CONSTRAINTS.gridy = 4;
        CONSTRAINTS.anchor = GridBagConstraints.LINE_END;
        CONSTRAINTS.insets.top = 12;
        CONSTRAINTS.insets.left = 0;
        CONSTRAINTS.insets.bottom = 20;
        CONSTRAINTS.insets.right = 12;

        getContentPane().add(buttons, CONSTRAINTS);

        descriptionLabel.setBorder(
            BorderFactory.createTitledBorder(
                new LineBorder(Color.LIGHT_GRAY), Messages.getMessage(1161), TitledBorder.LEADING,
                TitledBorder.DEFAULT_POSITION, descriptionLabel.getFont()));
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
        // Ensure that the description label is big enough to contain
        // the largest text
        int maxHeight = 0;
        String maxText = "";
        // Despite its name, maxHeight holds the largest pixel width among the descriptions. The
        // strict comparison keeps the first of equal widths, in HashMap iteration order, which is
        // unspecified.
        final Iterator i = descriptions.values().iterator();
        while (i.hasNext()) {
            final String text = (String) i.next();
            final int width =
                SwingUtilities.computeStringWidth(descriptionLabel.getFontMetrics(descriptionLabel.getFont()), text);
            if (maxHeight < width) {
                maxHeight = width;
                maxText = text;
            }

        }

        // The widest description is set only for now; the initial selection below replaces it with
        // the selected entry's description.
        descriptionLabel.setText(maxText);

        // Label width is the list's preferred width plus 20, with a minimum of 300. A 250-pixel
        // list gives 300, and a 350-pixel list gives 370.
        final int width = Math.max((int) optionList.getPreferredSize().getWidth() + 20, 300);
        // The layout area's height is twice the list's preferred width, for example 600 for a
        // 300-pixel-wide list.
        final Rectangle viewR =
            new Rectangle(width, (int) optionList.getPreferredSize().getWidth() << 1);
        final Rectangle textR = new Rectangle();
        SwingUtilities.layoutCompoundLabel(
            descriptionLabel, descriptionLabel.getFontMetrics(descriptionLabel.getFont()), maxText, null,
            SwingConstants.CENTER, SwingConstants.CENTER,
            SwingConstants.TOP, SwingConstants.LEFT, viewR,
            new Rectangle(), textR, 0);

        // Preferred height is the bottom edge of the laid-out text rectangle, so the label is
        // sized for the widest description at that width.
        descriptionLabel.setPreferredSize(new Dimension(width, textR.y + textR.height));

        setResizable(false);

        optionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener is added before the last entry is selected, so that selection fires
        // valueChanged and the label starts with a matching description.
        optionList.addListSelectionListener(this);
        optionList.setSelectedIndex(optionList.getModel().getSize() - 1);

        // Runs after all preferred sizes are set, so the non-resizable dialog is sized to fit
        // them.
        pack();

        ComponentFactory.positionWindow(this);
    }

    /**
    * A method used to respond to changes to the optionList selection.
    */
    @Override
    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        // Looks up the description by the selected label's text. A label with no entry in
        // descriptions sets null text.
        descriptionLabel.setText((String) descriptions.get(optionList.getSelectedValue().toString()));
    }

    /**
    * This method returns the ImportMode that was selected by the dialog.
    */
    public ImportMode getSelectedOption() {
        final Object selected = optionList.getSelectedValue();
        // Compares against the same message ids used to build the list, so labels and modes stay
        // paired only while both places use matching ids.
        if (Messages.getMessage(1162).equals(selected)) {
            return ImportMode.PLAIN_TEXT;
        } else if (Messages.getMessage(1164).equals(selected)) {
            return ImportMode.HTML_STYLED_INLINE;
        } else if (Messages.getMessage(1166).equals(selected)) {
            return ImportMode.HTML_STYLED_EMBEDDED;
        } else if (Messages.getMessage(1169).equals(selected)) {
            return ImportMode.HTML_CLEAN;
        } else {
            // Any other value, including null when nothing is selected, falls back to
            // HTML_STYLED_EMBEDDED.
            return ImportMode.HTML_STYLED_EMBEDDED;
        }
    }

    /**
    * This method returns true if the dialog was confirmed by the user.
    */
    public boolean isConfirmed() {
        // Only the button controller's record of acceptance counts here. The list selection can
        // still be read when this returns false, and ImportModeResolver then returns NONE instead.
        return buttonPanel.isAccepted();
    }
}
