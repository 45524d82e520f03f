/*
 * Wraps a UrlChooserPanel in a dialog that lets the user pick a resource in one of two modes. In
 * html-only mode the chooser gets html mime types and extensions, and getSelection returns the
 * chooser's URL. Otherwise the name field is hidden, width and height fields are added, and
 * getSelection returns the chooser's directory URL. Callers may preselect a repository, then call
 * showFor, then read getSelection, which is null unless the dialog was confirmed.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Select an image/file or other resource */
public final class RepositoryDialog extends BaseDialog {
    
    /**
     * Both filter arrays are passed to the chooser only in html-only mode.
     */
    private static final String[] mimeTypes = new String[] {"text/html"};
    private static final String[] htmlExtensions = new String[] {"html", "htm", "xml"};
    
    // ================================ FIELDS ================================
    
    private final UrlChooserPanel chooser;
    
    /**
     * The initializer is overwritten by the constructor.
     */
    private boolean htmlOnly = true;
    
    /**
     * Created only when htmlOnly is false, and left null otherwise, as is heightField.
     */
    private JTextField widthField;
    
    private JTextField heightField;
    
    // ========================== INSTANCE CONSTRUCTORS ==========================
    
    public RepositoryDialog(final Frame parent, final boolean htmlOnly) {
        super(parent, htmlOnly ? Messages.getMessage(1021) : Messages.getMessage(1022));
        this.htmlOnly = htmlOnly;

        // Assigns a static field, so the change is visible to every user of ResourceState, not
        // only this dialog.
        ResourceState.resourceSource = Defaults.resourceSource;
        final String[] mType;
        final String[] ext;
        if (this.htmlOnly) {
            mType = RepositoryDialog.mimeTypes;
            ext = RepositoryDialog.htmlExtensions;
        } else {
            // In non-html mode the chooser receives empty arrays instead of the html filters.
            mType = new String[] {};
            ext = new String[] {};
        }
        
        // Also a static assignment, shared by every DavResource user, made before the chooser is
        // constructed.
        DavResource.credentials = new NamedValue("Lorvoria-Dialog", "open");
        this.chooser = new UrlChooserPanel("", mType, ext, (byte) 0);
        
        final Dimension preferred = this.chooser.getPreferredSize();
        // Adds 200 px of height. For example, a preferred size of 400x300 becomes 400x500.
        this.chooser.setPreferredSize(new Dimension((int) preferred.getWidth(), (int) preferred.getHeight() + 200));
        String label = this.htmlOnly ? Messages.getMessage(1097) : Messages.getMessage(218);
        // One constraints object is reused for every add. GridBagLayout keeps a copy on each add,
        // so later edits affect only later components.
        GridBagConstraints constraints = createConstraints(this.chooser, label);

        // REMAINDER ends the row so the chooser spans the full width. Weights of 1 let it take the
        // extra space when the dialog is resized.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets.top = 20;
        constraints.insets.left = 20;
        constraints.insets.bottom = 0;
        constraints.insets.right = 20;
        this.getContentPane().add(this.chooser, constraints);
        // Reset so the components added after this do not stretch.
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.weighty = 0;
        
        if (!this.htmlOnly) {
            this.chooser.setNameShown(false);
            final JLabel wl = ComponentFactory.createLabel(Messages.getMessage(1111));
            this.widthField = ComponentFactory.createTextField();
            final JLabel hl = ComponentFactory.createLabel(Messages.getMessage(1112));
            this.heightField = ComponentFactory.createTextField();
            // Each label takes one cell and its field takes the rest of the row, so each
            // label/field pair forms one row.
            constraints.gridwidth = 1;
            constraints.insets.top = 0;
            this.getContentPane().add(wl, constraints);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            this.getContentPane().add(this.widthField, constraints);
            constraints.gridwidth = 1;
            constraints.fill = GridBagConstraints.NONE;
            this.getContentPane().add(hl, constraints);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            this.getContentPane().add(this.heightField, constraints);
        }
        
        final JPanel buttons = new JPanel();
        buttons.add(this.okButton);
        buttons.add(this.cancelButton);
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The gridheight REMAINDER makes the buttons the last row, and LINE_END aligns them to the
        // trailing edge.
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.insets.top = 4;
        constraints.insets.bottom = 20;
        constraints.insets.right = 20;
        this.getContentPane().add(buttons, constraints);

        this.defaultButton.setDefaultCapable(true);
        // Makes the Enter key trigger the default button.
        this.getRootPane().setDefaultButton(this.defaultButton);
        
        this.pack();
        // Widens the packed dialog by 100 px.
        this.setSize(this.getWidth() + 100, this.getHeight());
        ComponentFactory.centerDialog(this);
    }
    
    // ========================= BUSINESS METHODS =========================
    
    public final void selectRepository(final Repository r) {
        // The chooser lists only the repositories added to it.
        this.chooser.addRepository(r);
        this.chooser.selectRepository(r);
    }
    
    public final void showFor(final String startUrl) {
        // Sets the starting location before the dialog is shown.
        this.chooser.setUrl(startUrl);

        this.setVisible(true);
    }
    
    /** Only relevant for non-html selections */
    public final String getWidthValue() {
        return this.widthField.getText();
    }
    
    /** Only relevant for non-html selections */
    public final String getHeightValue() {
        return this.heightField.getText();
    }
    
    public final Repository getSelectedRepository() {
        // Returns the chooser's current selection whether or not the dialog was confirmed.
        Repository res = this.chooser.getSelectedRepository();
        
        return res;
    }
    
    public final String getSelection() {
        // confirmed comes from BaseDialog. Without it, cancelling still returns null.
        if (this.confirmed) {
            return this.htmlOnly ? this.chooser.getUrl() : this.chooser.getDirectoryUrl();
        } else {
            return null;
        }
    }
}
