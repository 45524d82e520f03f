/*
 * Builds a modal, non-resizable 400×500 dialog that stacks an icon, the product and edition name,
 * the platform version, the license owner, domain and licensee, a license notice and status, legal
 * and version text, a read-only acknowledgements area and an OK button in one column. All content
 * is worked out once in the constructor from the product name, the license (which may be null) and
 * the OEM flag. The OK button, the bound close action and the window close box all end the dialog;
 * the first two go through close(), which hides and then disposes it.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class AboutDialog extends JDialog {

    /**
     * Loaded once when the class initialises; if the resource cannot be read, the exception from
     * readAcknowledgements aborts class initialisation, so no instance of the dialog can be
     * created.
     */
    private static final String ACKNOWLEDGEMENTS = readAcknowledgements();

    private static String readAcknowledgements() {
        try {
            return ResourceUtils.readResourceText(AboutDialog.class, "acknowledgements.txt");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read acknowledgements.txt", e);
        }
    }

    private final static Log LOG = LogFactory.getLog(AboutDialog.class);

    private JLabel iconLabel = ComponentFactory.createLabel();
    private JButton okButton = ComponentFactory.createButton("jOKButton");
    private JLabel ownerLabel = ComponentFactory.createLabel();
    private JLabel legalLabel = ComponentFactory.createLabel();
    private JLabel versionLabel = ComponentFactory.createLabel();
    private JLabel productLabel = ComponentFactory.createLabel();
    private JLabel platformLabel = ComponentFactory.createLabel();
    private JLabel licenseeLabel = ComponentFactory.createLabel();
    private JLabel domainLabel = ComponentFactory.createLabel();
    private JLabel noticeLabel = ComponentFactory.createLabel();
    private JLabel statusLabel = ComponentFactory.createLabel();
    private JScrollPane scrollPane = ComponentFactory.createScrollPane("jScroll");
    private JTextArea acknowledgementText = ComponentFactory.createTextArea("txtAcknowledge");
    /**
     * Shared by the bound close action and the OK button so that both paths run the same close().
     */
    private final ActionListener closeListener = new ActionListener() {
        @Override
        public final void actionPerformed(final ActionEvent e) {
            close();
        }
    };
    private final License license;
    private boolean oem;

    public AboutDialog(final Frame frame, final String product,
                       final License license, final boolean oem) {
        super(frame);

        this.license = license;
        this.oem = oem;

        // Any exception during setup is only logged at the end of the constructor, so a failure
        // leaves a dialog holding whatever components were added before it.
        try {
            ComponentFactory.bindCloseAction(this, closeListener);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setModal(true);
            setResizable(false);
            setSize(new Dimension(400, 500));
            // The icon has its own catch, so a failed load leaves the label without an icon and
            // the rest of the setup still runs.
            try {
                final ImageIcon icon = ProductIcons.getProductIcon();
                iconLabel.setIcon(icon);
            } catch (Exception ex) {
                LOG.error("Error Loading EditLive! Icon", ex);
            }
            getContentPane().setLayout(null);
            setForeground(Color.white);
            setTitle(Messages.get(274, product));
            ComponentFactory.styleScrollPane(scrollPane);
            scrollPane.getViewport().add(acknowledgementText);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            acknowledgementText.setEditable(false);
            acknowledgementText.setText(ACKNOWLEDGEMENTS);
            // Moving the caret to 0 keeps the scroll pane at the top of the acknowledgements
            // rather than wherever setText left the caret.
            acknowledgementText.setCaretPosition(0);
            acknowledgementText.setEnabled(true);
            acknowledgementText.setDisabledTextColor(acknowledgementText.getForeground());
            acknowledgementText.setWrapStyleWord(true);
            acknowledgementText.setLineWrap(true);
            FontUtils.setFontSize(acknowledgementText, 11);
            scrollPane.setPreferredSize(new Dimension(338, 86));
            okButton.setText(Messages.get(200));
            okButton.addActionListener(closeListener);
            ComponentFactory.styleButton(okButton);
            FontUtils.setBoldFontSize(productLabel, 14);
            productLabel.setText(product);
            FontUtils.setFontSize(platformLabel, 12);
            platformLabel.setText(Messages.get(255, Platform.getVersion()));
            platformLabel.setHorizontalAlignment(SwingConstants.CENTER);
            FontUtils.setFontSize(ownerLabel, 11);
            ownerLabel.setHorizontalAlignment(SwingConstants.LEADING);
            ownerLabel.setHorizontalTextPosition(SwingConstants.LEADING);
            // The notice starts set and is cleared case by case below; it survives only when a
            // license exists and either checkAccess(false) fails or the license is an enterprise
            // trial on a non-enterprise edition.
            noticeLabel.setText(Messages.get(1610));
            // Without a license the owner label gets a different message and licensee and domain
            // are blank, so the licensee row is later left out of the layout.
            if (this.license == null) {
                noticeLabel.setText("");
                ownerLabel.setText(Messages.get(280));
                licenseeLabel.setText("");
                domainLabel.setText("");

            } else {
                final boolean enterprise = this.license.isEnterpriseEdition();
                // Enterprise takes precedence over the OEM flag: an enterprise license gives the
                // enterprise name even when oem is true, and only non-enterprise OEM use gets the
                // OEM name.
                productLabel.setText(enterprise ? "EditLive! Enterprise Edition" : (this.oem ? "EditLive! OEM Edition" : "EditLive! Professional Edition"));
                ownerLabel.setText(Messages.get(248));
                licenseeLabel.setText(this.license.getLicensee());
                domainLabel.setText(this.license.getDomain());

                // Access granted and not a trial, or already enterprise, blanks status and notice;
                // an enterprise trial on a lower edition keeps the notice and shows a trial
                // status; failed access shows another status and keeps the notice.
                if (this.license.checkAccess(false)) {
                    if (!this.license.isEnterpriseTrial() || enterprise) {
                        statusLabel.setText("");
                        noticeLabel.setText("");
                    } else {
                        statusLabel.setText(Messages.get(1538, Messages.get(1540)));
                    }
                } else {
                    statusLabel.setText(Messages.get(1536));
                }

                // OEM hides the domain set above; the domain label is still added to the layout,
                // only empty.
                if (this.oem) {
                    domainLabel.setText("");

                }
            }
            ownerLabel.setVerticalAlignment(SwingConstants.TOP);
            ownerLabel.setVerticalTextPosition(SwingConstants.TOP);
            FontUtils.setFontSize(legalLabel, 11);
            legalLabel.setHorizontalAlignment(SwingConstants.CENTER);
            legalLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            legalLabel.setText(Messages.get(49));
            legalLabel.setVerticalAlignment(SwingConstants.TOP);
            legalLabel.setVerticalTextPosition(SwingConstants.TOP);
            versionLabel.setVerticalTextPosition(SwingConstants.TOP);
            versionLabel.setVerticalAlignment(SwingConstants.TOP);
            versionLabel.setText(Messages.get(16));
            versionLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            FontUtils.setFontSize(versionLabel, 11);
            versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
            versionLabel.setVerticalTextPosition(SwingConstants.TOP);
            okButton.setDefaultCapable(true);
            getRootPane().setDefaultButton(okButton);
            // Replaces the null layout set earlier; every component gets gridwidth REMAINDER, so
            // each takes its own row in the order it is added.
            getContentPane().setLayout(new GridBagLayout());

            // One constraints object is reused; GridBagLayout copies it on each add, so each
            // change applies only to components added after it.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.insets.top = 20;
            constraints.insets.left = 20;
            constraints.insets.right = 20;
            getContentPane().add(iconLabel, constraints);
            constraints.insets.top = 14;
            getContentPane().add(productLabel, constraints);
            constraints.insets.top = 6;
            getContentPane().add(platformLabel, constraints);
            // LINE_START left-aligns the owner through status rows; CENTER is restored for the
            // legal and version text.
            constraints.anchor = GridBagConstraints.LINE_START;
            constraints.insets.top = 14;
            getContentPane().add(ownerLabel, constraints);
            constraints.insets.top = 4;
            getContentPane().add(domainLabel, constraints);
            // Licensee and notice are added only when they have text, so an empty one takes no row
            // and no inset; domain and status are added even when empty.
            addIfNotEmpty(licenseeLabel, constraints);
            constraints.insets.top = 14;
            addIfNotEmpty(noticeLabel, constraints);
            constraints.insets.top = 4;
            getContentPane().add(statusLabel, constraints);
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.insets.top = 14;
            getContentPane().add(legalLabel, constraints);
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.insets.top = 4;
            getContentPane().add(versionLabel, constraints);
            constraints.insets.top = 14;
            // The scroll pane is the only weighted component, so it grows to take all space left
            // over after the others' preferred sizes.
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.fill = GridBagConstraints.BOTH;
            getContentPane().add(scrollPane, constraints);
            // Weights and fill are reset so the OK button keeps its preferred size, and the bottom
            // inset of 20 sets the margin below it.
            constraints.gridwidth = 1;
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.insets.bottom = 20;
            getContentPane().add(okButton, constraints);
            okButton.grabFocus();
        } catch (final Exception e) {
            LOG.error("Unable to initialise about dialog", e);
        }
    }

    private void addIfNotEmpty(JLabel label, GridBagConstraints constraints) {
        if (!label.getText().isEmpty()) {
            getContentPane().add(label, constraints);
        }
    }

    @Override
    public void setVisible(final boolean visible) {
        // Focus and centring come before super.setVisible because for a modal dialog that call
        // blocks until the dialog is hidden; centring uses the size set in the constructor.
        if (visible) {
            okButton.grabFocus();
            ComponentFactory.centerOnParent(this);
        }
        super.setVisible(visible);
    }

    /**
     * Hiding first goes through the overriding setVisible with false, which skips focus and
     * centring; dispose then frees the window's native resources.
     */
    final void close() {
        this.setVisible(false);
        this.dispose();
    }
}
