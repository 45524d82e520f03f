/*
 * Turns ActionItems into GridBag rows: each item becomes an icon label and a button bound to its
 * action, and the rows are wrapped and stacked one per grid line. A vertical spacer after them
 * soaks up leftover height. componentCellMapper supplies each row's constraints, and createSpacer
 * serves both the horizontal filler inside a row and the vertical filler of the list.
 */
package app.editor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class AttachmentPanels {
    public static JPanel createAttachmentsPanel(final Collection<ActionItem> attachments) {
        final JPanel panel = PanelFactory.createGridBagPanel();
        final CellPanel cellPanel = new CellPanel(panel);

        // Three mapping passes run: ActionItem to row panel, row to wrapped component, and wrapped
        // component to LayoutCell; order follows the collection's iteration order.
        final List<JComponent> rows = Lists.mapList(attachmentRowMapper, attachments);
        final List components = Lists.mapList((Function) ComponentFactory.wrapComponent, rows);
        final List<LayoutCell> cells = Lists.mapList(componentCellMapper, components);

        cellPanel.addCells(cells);
        // Rows carry weighty 1 and this spacer weighty 100, so with three rows each row gets 1/103
        // of spare height and the spacer gets 100/103, keeping the rows packed at the top. An
        // empty collection yields a panel holding only this spacer.
        cellPanel.addCell(createSpacer(false));
        return panel;
    }

    private static Function<ActionItem, JComponent> attachmentRowMapper = new Function<ActionItem, JComponent>() {
        public JComponent apply(final ActionItem item) {
            return createAttachmentRow(item);
        }
    };

    /**
     * Every cell fills horizontally and closes its grid row, so each component occupies a
     * full-width line of its own, padded 5/10/5/2 top/left/bottom/right.
     */
    private static final Function<JComponent, LayoutCell> componentCellMapper = new Function<JComponent, LayoutCell>() {
        public LayoutCell apply(final JComponent panel) {
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
            constraints.anchor = GridBagConstraints.FIRST_LINE_START;
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.insets.top = 5;
            constraints.insets.left = 10;
            constraints.insets.right = 2;
            constraints.insets.bottom = 5;
            // Separators take no padding
            if (panel instanceof JSeparator) {
                constraints.insets.left = 0;
                constraints.insets.right = 0;
                constraints.insets.bottom = 0;
                constraints.insets.top = 0;
            }
            return new LayoutCell(panel, constraints);
        }
    };

    public static JPanel createAttachmentRow(final ActionItem item) {
        final JPanel panel = PanelFactory.createGridBagPanel();
        final CellPanel cellPanel = new CellPanel(panel);

        final JLabel iconPanel = ComponentFactory.createLabel(item.getIcon());
        final GridBagConstraints iconConstraints = new GridBagConstraints();
        iconConstraints.anchor = GridBagConstraints.LINE_START;
        final LayoutCell iconCell = new LayoutCell(iconPanel, iconConstraints);

        final String buttonLabel = item.getText();
        final SideEffect buttonAction = item.getAction();
        final JButton button = ComponentFactory.createButton(buttonLabel);
        ButtonBinder.bind(button, buttonAction);

        final GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.anchor = GridBagConstraints.LINE_START;
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        final LayoutCell buttonCell = new LayoutCell(button, buttonConstraints);

        // The trailing spacer has weightx 100 while the icon and button have none, so all extra
        // width goes to it and the button stays at its preferred width on the left.
        final LayoutCell spacerCell = createSpacer(true);

        cellPanel.addCells(Arrays.asList(iconCell, buttonCell, spacerCell));
        return panel;
    }

    /**
     * horizontalWeight picks which axis gets weight 100, and the other stays 0; gridheight
     * REMAINDER makes the spacer the last cell in its column.
     */
    private static LayoutCell createSpacer(boolean horizontalWeight) {
        final GridBagConstraints constraints = new GridBagConstraints();
        if (horizontalWeight) {
            constraints.weightx = 100;
        } else {
            constraints.weighty = 100;
        }
        constraints.gridheight = GridBagConstraints.REMAINDER;
        final Component spacerPanel = ComponentFactory.createSpacer();
        return new LayoutCell(spacerPanel, constraints);
    }
}
