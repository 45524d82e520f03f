/*
 * Builds the attachments view inside a host container. createPanelTask returns a deferred
 * SideEffect; running it clears the host's container and places an info panel in it, with a
 * heading and message at the top and a scroll pane of attachment rows from AttachmentPanels in the
 * centre. The host's prepareLayout and finishLayout calls bracket the whole rebuild.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public final class AttachmentListPanel {
    public static SideEffect createPanelTask(final PanelHost spec) {
        return new SideEffect() {
            public void runEffect() {
                final Container container = spec.getContainer();

                // prepareLayout runs before the old children are removed, and finishLayout runs
                // only after the new panel is added, so the host sees the complete rebuild between
                // the two calls.
                spec.prepareLayout();
                container.removeAll();
                container.setLayout(new BorderLayout());

                // Attachments are read when the task runs, not when it is created, so running the
                // same task again shows the host's current list.
                final Collection attachments = spec.getAttachments();
                final JPanel infoPanel = createInfoPanel(attachments);
                final JScrollPane attachmentsScrollPane = createAttachmentsScrollPane(attachments);

                // The scroll pane takes the info panel's centre below the heading area placed at
                // NORTH, so it gets all the remaining height.
                infoPanel.add(attachmentsScrollPane, BorderLayout.CENTER);
                container.add(infoPanel, BorderLayout.CENTER);
                spec.finishLayout();
            }
        };
    }

    private static JPanel createInfoPanel(final Collection attachments) {
        final JPanel panel = PanelFactory.createPanel(new BorderLayout());

        final boolean hasAttachments = !attachments.isEmpty();

        // Top Panel Contents
        final JPanel topPanel = PanelFactory.createGridBagPanel();
        final CellPanel topCells = new CellPanel(topPanel);

        final JLabel dialogHeading = ComponentFactory.createLabel(Messages.get(1615));
        Fonts.applyLightSized(dialogHeading, 16);

        final GridBagConstraints headingConstraints = new GridBagConstraints();
        headingConstraints.anchor = GridBagConstraints.LINE_START;
        headingConstraints.gridwidth = GridBagConstraints.REMAINDER;
        headingConstraints.weightx = 1.0;
        headingConstraints.fill = GridBagConstraints.HORIZONTAL;
        headingConstraints.insets.left = 10;
        headingConstraints.insets.top = 20;
        headingConstraints.insets.bottom = 10;
        final LayoutCell cell1 = new LayoutCell(dialogHeading, headingConstraints);

        // With an empty collection the heading still shows but this label gets an empty string;
        // the scroll pane then holds only the trailing spacer.
        final JLabel messageLabel = ComponentFactory.createLabel(hasAttachments ? Messages.get(1616) : "");

        final GridBagConstraints messageConstraints = new GridBagConstraints();
        messageConstraints.anchor = GridBagConstraints.LINE_START;
        messageConstraints.fill = GridBagConstraints.HORIZONTAL;
        messageConstraints.gridwidth = GridBagConstraints.REMAINDER;
        messageConstraints.weightx = 1.0;
        messageConstraints.insets.bottom = 10;
        messageConstraints.insets.left = 10;
        final LayoutCell cell2 = new LayoutCell(messageLabel, messageConstraints);

        topCells.addCells(Arrays.asList(cell1, cell2));

        panel.add(topPanel, BorderLayout.NORTH);

        return panel;
    }

    private static JScrollPane createAttachmentsScrollPane(final Collection attachments) {
        final JPanel attachmentsInfoPanel = AttachmentPanels.createAttachmentsPanel(attachments);
        final JScrollPane attachmentsScrollPane = new JScrollPane();
        attachmentsScrollPane.getViewport().add(attachmentsInfoPanel);
        // A one-pixel, top-only border in the look-and-feel separator colour divides the list from
        // the heading.
        attachmentsScrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("Separator.foreground")));

        return attachmentsScrollPane;
    }
}
