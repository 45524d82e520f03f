/*
 * Modal Swing dialog for choosing an image from up to four kinds of source: a table of configured
 * library images, a local file chooser, a repository browser, and custom components built by
 * reflection. Each source becomes a card in a CardLayout, switched by a column of toggle buttons,
 * beside a preview pane, an address field and an alt-text field. Picking an image goes through
 * setSrc, which fills the address field and starts an asynchronous preview load; imageCallback
 * then swaps in a new preview label. After the dialog closes, callers read getSrc or getHtml,
 * which return content only if result is 0, set by onOk. The urlEntered flag decides whether
 * getHtml builds a plain tag from the typed address or uses the library row or the selected custom
 * component.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogAdapter;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.DialogConstants;
import com.lorvoria.editlive.java2.editor.EditorPane;
import com.lorvoria.registry.Registry;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog which displays a list of imagename description pairs which contain <img..> tags and allows the user to
 * choose an image.
 */
public class ImageInsertDialog extends JDialog implements ImageDialog, ListSelectionListener
{
	/**
	 * Preferred size given to every source toggle button: library, local, repository and each
	 * custom one.
	 */
	private static final Dimension BUTTON_SIZE = new Dimension(85, 75);
	/**
	 * Column meaning of each libraryImages row by index: 2 is src and 8 is alt. initComponents
	 * reads those two positions, and buildImgTag emits attributes from index 2 upward, so name and
	 * description are never written into the tag.
	 */
	public static final String[] ATTRIBUTE_NAMES = new String[]{"name", "description", "src", "height", "width", "hspace", "vspace", "border", "alt", "title"};
	
	/**
	 * Holds one card per source, keyed "Library", "Local", "DAV", or the string form of a custom
	 * component's hashCode; the toggle button actions switch between them by that key.
	 */
	JPanel cardPanel;
	private CardLayout cardLayout;
	/**
	 * Holds the repository chooser panel only when repositories are configured, otherwise null;
	 * valueChanged compares the event source with it to tell repository picks from table picks.
	 */
	private Object webDavComponent;
	
	private JPanel buttonPanel;
	private JScrollPane previewScrollPane;
	/**
	 * Created only when at least one source button exists, so it stays null for a bare preview
	 * layout; restoreDialogSize checks for null and SplitLocationConsumer sets its divider.
	 */
	JSplitPane splitPane;
	
	/**
	 * All three built-in buttons are always created, even when their card is not, so getHtml and
	 * insertLocalImage can query them safely; they join buttonGroup only when their card is built.
	 */
	private JToggleButton libraryButton;
	private JToggleButton webDavButton;
	private JToggleButton localFileButton;
	
	/**
	 * Contains only buttons whose card was actually built. Its count decides the layout (side
	 * panel and split pane, or the preview alone) and the left inset.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	
	private JButton okButton;
	private final JButton cancelButton = ComponentFactory.createButton();
	
    /**
     * Created only when the configured image list is non-empty; otherwise it stays null.
     */
    private JTable imageTable;

    /**
     * Replaced by a new label, rather than updated, each time a preview or an error is shown. Code
     * must read the label through this field and not keep an older reference.
     */
    JLabel previewLabel = ComponentFactory.named(ComponentFactory.createLabel(""), "previewLabel");
    private JLabel addressLabel = ComponentFactory.named(ComponentFactory.createLabel(""), "lblAddress");
    private JLabel altTextLabel = ComponentFactory.named(ComponentFactory.createLabel(Messages.getMessage(18)), "lblAltText");

    private JTextField addressField = ComponentFactory.createTextField("addressField", "");
    private final JTextField altTextField = ComponentFactory.createTextField("altTextField", altTextLabel);

    /**
     * Maps each custom toggle button to the component it shows. getHtml uses a lookup here to tell
     * whether a custom source is selected, and dispose calls cleanUp on every value.
     */
    private final Map<Component, ImageDialogComponent> componentButtons = new HashMap<Component, ImageDialogComponent>();

    private String dialogTitle = "";

    private final ImageTableModel tableModel = new ImageTableModel();
    /**
     * Parallel to libraryImages by row index: entry i is row i's index 2, and altTexts entry i is
     * its index 8. Both are indexed by the table's selected row.
     */
    private String[] sourceUrls;
    private String[] altTexts;

    // 0 once OK was pressed, 2 otherwise
    private int result = 2;
    /**
     * Raw configured image list; each row follows the positions in ATTRIBUTE_NAMES and must have
     * at least nine entries, since index 8 is read.
     */
    private String[][] libraryImages;

    private final EditorContext context;
    /**
     * Prefix used to resolve relative addresses before a preview is fetched, both in loadPreview
     * and in handleEnterKey.
     */
    private final String baseUrl;
	/**
	 * True once the user typed in the address field, left it holding non-blank text, or chose a
	 * local file. It is cleared by table or repository selection and by setSrcFieldText. When
	 * true, getHtml emits a plain src/alt tag.
	 */
	private boolean urlEntered;

	/**
	 * Receives the result of the asynchronous fetch started in loadPreview. It either shows the
	 * image in a fresh label or falls back to showError.
	 */
	private final ImageCallback imageCallback = new ImageCallback() {
		public final void imageLoaded(Image image, boolean error) {
			// On error it shows a message box and nulls the image, so the else branch also puts
			// the broken-image text into the preview.
			if (error) {
				JOptionPane.showMessageDialog(ImageInsertDialog.this, Messages.getMessage(1534), Messages.getMessage(1321), JOptionPane.ERROR_MESSAGE);
				image = null;
			}
			if (image != null) {
				ImageIcon imageIcon = new ImageIcon(image);
				// The old label is removed before a new one becomes the viewport view, because
				// labels are replaced rather than reused.
				previewScrollPane.remove(previewLabel);
                previewLabel = ComponentFactory.createLabel(imageIcon);
				previewScrollPane.setViewportView(previewLabel);
			} else {
				showError(Messages.getMessage(307));
			}
		}
	};

	private final Log log = LogFactory.getLog(ImageInsertDialog.class);

	/**
	 * Shared by the cancel key binding and the Cancel button, so both paths reset result and
	 * dispose through onCancel.
	 */
	private final ActionListener cancelListener = new ActionListener() {
		public final void actionPerformed(ActionEvent e) {
			onCancel();
		}
	};

	private final EditorConfig config;

	/**
	 * Supplies the OK button of this dialog and the listeners attached to it.
	 */
	private final DialogButtonBar buttonBar = new DialogButtonBar(this);

	/**
	 * Creates a new image dialog.
	 *
	 * @param baseUrl    the base url that will be used to prepend relative src paths.
	 */
	public ImageInsertDialog(Frame frame, EditorContext context, String baseUrl) {
		// Delegates with message 90 as the default title.
		this(frame, context, baseUrl, Messages.getMessage(90));
	}

	/**
	 * Creates a new image dialog.
	 *
	 * @param baseUrl    the base url that will be used to prepend relative src paths.
	 */
	public ImageInsertDialog(Frame frame, EditorContext context, String baseUrl, String title) {
		// config is cached before initComponents runs, because the sizing logic there reads it.
		// Any exception from initComponents is logged and swallowed, so the constructor still
		// returns, possibly with an incomplete layout.
		super(frame);
        this.context = context;
        config = this.context.getConfig();
		this.baseUrl = baseUrl;
		dialogTitle = title;
		try {
			initComponents();
		} catch (Exception e) {
			log.error("Unable to initialise Insert Image Dialog", e);
		}
	}

	/**
	 * Attach listener and styles to dialog components, populate dialog's fields and
	 * prepare it for display.
	 */
    // @fmtOff
	private void initComponents()
	{
        // Binds the factory's cancel key to the same listener as the Cancel button.
        ComponentFactory.installCancelKey(this, cancelListener);

        // Splits the library rows into the two parallel lookup arrays. For example, a row {"cat",
        // "A cat", "pics/cat.png", …, "Cat"} puts "pics/cat.png" into sourceUrls and "Cat" into
        // altTexts at the same index.
        libraryImages = context.getConfig().getImageList();

        int imageCount = Array.getLength(libraryImages);
        sourceUrls = new String[imageCount];
        altTexts = new String[imageCount];
        for (int i = 0; i < libraryImages.length; i++) {
            sourceUrls[i] = libraryImages[i][2];
            altTexts[i] = libraryImages[i][8];
        }

        //Construct all components managed by the dialog

        final ImageInsertDialog dialog = this;
		// One GridBagConstraints object is mutated and reused for every add to the content pane,
		// so the order of the adds and assignments below decides the final layout.
		final Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		//------------------------------------------------Layout Card Panels---------------------------------------------------------------
		this.cardLayout = new CardLayout();
		// Cards are added by string key and shown through cardLayout; CardLayout displays the
		// first card added until show is called.
		cardPanel = ComponentFactory.createPanel("switchPanel", cardLayout);
		//------------------------------------------------Layout Button Panels-------------------------------------------------------------

		buttonPanel = new JPanel(new GridBagLayout());

		//
		//Make the button panel the same colour as the dialog.
		//
		buttonPanel.setBackground(ComponentFactory.PANEL_COLOR);
		buttonPanel.setForeground(ComponentFactory.PANEL_COLOR);
		buttonPanel.setOpaque(true);

        buttonPanel.setBorder(new BevelBorder(BevelBorder.LOWERED,
                ComponentFactory.HIGHLIGHT_COLOR, ComponentFactory.PANEL_COLOR, ComponentFactory.SHADOW_COLOR, ComponentFactory.PANEL_COLOR));

        // Shared by every source button and by the filler: each component takes a whole row
        // (REMAINDER) and stretches across the panel width. addWebDavButton and addCustomButtons
        // reuse it unchanged.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.BOTH;

		// add a MouseListener to the buttons so that when the mouse moves over a button, it highlights.
        Runnable reset = new Runnable() {
            public final void run() {
                localFileButton.setBorderPainted(false);
                webDavButton.setBorderPainted(false);
                libraryButton.setBorderPainted(false);
                localFileButton.setBackground(ComponentFactory.PANEL_COLOR);
                webDavButton.setBackground(ComponentFactory.PANEL_COLOR);
                libraryButton.setBackground(ComponentFactory.PANEL_COLOR);
            }
        };
		final ButtonRolloverListener mouseListener = new ButtonRolloverListener(reset);

        //------------------------------------------------Create Library Panel----------------------------------------------------------

        libraryButton = ComponentFactory.createToggleButton();
        // The library card, its table and its button exist only when the configured list has rows.
        if (context.getConfig().getImageList().length > 0) {
            //
            //Wrap tables in a scrollpane.
            //
            tableModel.loadRows();
            imageTable = ComponentFactory.createTable("jTableLibraryImages", tableModel);
            // Single selection keeps getSelectedRow pointing at exactly one row, which
            // valueChanged, getHtml and handleEnterKey index with.
            imageTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            ((DefaultTableCellRenderer) imageTable.getTableHeader().getDefaultRenderer())
                    .setHorizontalAlignment(SwingConstants.LEADING);
            //
            //Resize the columns.
            //
            TableColumnModel columnModel = imageTable.getColumnModel();
            TableColumn imageColumn = columnModel.getColumn(0);
            TableColumn descriptionColumn = columnModel.getColumn(1);
            // Preferred widths of 58 and 174 for the name and description columns.
            imageColumn.setPreferredWidth(58);
            descriptionColumn.setPreferredWidth(174);

            imageTable.addKeyListener(new DialogKeyHandler(dialog));
            // The dialog itself listens, so every row selection runs valueChanged, which fills the
            // address and alt fields and starts a preview.
            imageTable.getSelectionModel().addListSelectionListener(dialog);
            JScrollPane scrollPane = new JScrollPane(imageTable);

            // ensure the scrollpane size isn't too big
            scrollPane.setPreferredSize(new Dimension(imageTable.getPreferredSize().width, 0));

            cardPanel.add(scrollPane, "Library");
            libraryButton.setText(Messages.getMessage(9));
            // Each source button follows the same pattern: clear the border and background of
            // every other button in the group, select and outline this one, then show its card by
            // key.
            libraryButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    JToggleButton thisButton = (JToggleButton) e.getSource();
                    final Enumeration enumeration = buttonGroup.getElements();
                    while (enumeration.hasMoreElements()) {
                        JToggleButton otherButton = (JToggleButton) enumeration.nextElement();
                        if (thisButton != otherButton) {
                            otherButton.setBorderPainted(false);
                            otherButton.setBackground(ComponentFactory.PANEL_COLOR);
                        }
                    }
                    thisButton.setSelected(true);
                    thisButton.setBorderPainted(true);
                    cardLayout.show(cardPanel, "Library");
                }
            });
            // If the icon resource cannot be loaded, the exception is logged and the button shows
            // only its text.
            try {
                libraryButton.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/image_library_32.png")));
            } catch (Exception e) {
                log.error("Failed to load image library image.", e);
            }
            libraryButton.setPreferredSize(BUTTON_SIZE);
            libraryButton.addMouseListener(mouseListener);
            libraryButton.setHorizontalTextPosition(SwingConstants.CENTER);
            libraryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            libraryButton.setBorderPainted(true);
            // Under the custom look and feel the content area is not filled and the button is made
            // opaque, so the background colour set on it is what marks selection.
            if (LookAndFeelUtils.usesCustomLookAndFeel()) {
                libraryButton.setContentAreaFilled(false);
                libraryButton.setOpaque(true);
            }
            // The library button starts selected, outlined and in SELECTED_COLOR, matching the
            // first card CardLayout shows; the other buttons start without a painted border in
            // PANEL_COLOR.
            libraryButton.setSelected(true);
            //
            //some border for the buttons, also don't show the border unless it's selected
            //
            libraryButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.BORDER_COLOR));
            libraryButton.setBackground(ComponentFactory.SELECTED_COLOR);
            buttonPanel.add(libraryButton, constraints);
            buttonGroup.add(libraryButton);
        }
        //------------------------------------------------Create Local File Panel----------------------------------------------------------

        localFileButton = ComponentFactory.createToggleButton();

        // The local card requires both the context flag and the configuration to allow local
        // images.
        if (context.localImagesAllowed.get().booleanValue() && context.getConfig().isAllowLocalImages()) {
            // add a card for picking a local image
            Box localDialogContainer = Box.createVerticalBox();
            // The HTML prefix makes the label render the message as HTML.
            localDialogContainer.add(ComponentFactory.createLabel("<html><body>" + Messages.getMessage(42)));
            JButton chooseButton = ComponentFactory.createButton(Messages.getMessage(28));
            chooseButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    // Delegates to insertLocalImage, which resolves the file and fills the address
                    // field.
                    dialog.insertLocalImage();
                }
            });
            localDialogContainer.add(chooseButton);
            cardPanel.add(localDialogContainer, "Local");

            localFileButton.setText(Messages.getMessage(10));
            localFileButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    JToggleButton thisButton = (JToggleButton) e.getSource();
                    final Enumeration enumeration = buttonGroup.getElements();
                    while (enumeration.hasMoreElements()) {
                        JToggleButton otherButton = (JToggleButton) enumeration.nextElement();
                        if (thisButton != otherButton) {
                            otherButton.setBorderPainted(false);
                            otherButton.setBackground(ComponentFactory.PANEL_COLOR);
                        }
                    }
                    thisButton.setSelected(true);
                    thisButton.setBorderPainted(true);
                    cardLayout.show(cardPanel, "Local");
                }
            });

            try {
                localFileButton.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/my_computer_32.png")));
            } catch (Exception e) {
                log.error("Failed to load local file image.", e);
            }
            localFileButton.setPreferredSize(BUTTON_SIZE);
            localFileButton.addMouseListener(mouseListener);
            localFileButton.setHorizontalTextPosition(SwingConstants.CENTER);
            localFileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            localFileButton.setBorderPainted(false);
            if (LookAndFeelUtils.usesCustomLookAndFeel()) {
                localFileButton.setContentAreaFilled(false);
                localFileButton.setOpaque(true);
            }
            //
            //some border for the buttons, also don't show the border unless it's selected
            //
            localFileButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.BORDER_COLOR));
            localFileButton.setBackground(ComponentFactory.PANEL_COLOR);
            buttonPanel.add(localFileButton, constraints);
            buttonGroup.add(localFileButton);
        }
        //------------------------------------------------Create Custom Panels----------------------------------------------------------

        // Card that allows the user to choose a configured repository.
        addWebDavButton(constraints, mouseListener);

        addCustomButtons(constraints, mouseListener);

        //Put any extra space into here, making the buttons fill the panel

        constraints.weighty = 1.0;
        // The filler is added after all buttons and is the only row with weighty 1, so it takes
        // all extra height and the buttons stay stacked at the top.
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        filler.setPreferredSize(new Dimension(0, 0));
        buttonPanel.add(filler, constraints);

        //------------------------------------------------Create Remaining Components--------------------------------------------------
        previewScrollPane = new JScrollPane();
		// Both scrollbars are always shown, so the preview viewport does not resize as images of
		// different sizes arrive.
		previewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		previewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		altTextField.setEditable(true);
		// A preferred width of 0 keeps the field from widening the dialog; addLabelledField later
		// stretches it horizontally.
		altTextField.setPreferredSize(new Dimension(0, (int) altTextField.getPreferredSize().getHeight()));

        addressLabel.setText(Messages.getMessage(14));
        addressField.setText("");
        addressField.setEditable(true);
        addressField.setPreferredSize(new Dimension(0, (int) addressField.getPreferredSize().getHeight()));

		//
		//Allow the user to type in any URL.
		//
		// Only allow a user modified image on config
		if (context.getConfig().isAllowUserSpecifiedImages()) {
            addressField.addKeyListener(new KeyAdapter() {
                public final void keyPressed(KeyEvent e) {
                    // Any key press, including arrow or modifier keys, marks the address as
                    // user-edited.
                    markUrlEdited();
                }
            });

            // load the preview when the field loses focus
            addressField.addFocusListener(new FocusAdapter() {
                public final void focusLost(FocusEvent e) {
                    try {
                        //if user enters a value that is not empty, consider url edited
                        String addressValue = addressField.getText();
                        // A blank address neither loads a preview nor sets urlEntered; a non-blank
                        // one does both whenever focus leaves the field.
                        if (!addressValue.trim().isEmpty()) {
                            loadPreview(addressValue);
                            urlEntered = true;
                        }
                    } catch (Exception e1) {
                        log.error("An invalid image URL was specified.", e1);
                    }
                }
            });
            addressField.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    // Enter in the address field presses the same default button that becomes
                    // okButton below.
                    buttonBar.getDefaultButton().doClick();
                }
            });
        } else {
            addressField.setEditable(false);
        }
        this.setTitle(dialogTitle);

		//----------------------------------------------------Create and Bind Listeners--------------------------------------------

		okButton = buttonBar.getDefaultButton();
        okButton.setText(Messages.getMessage(200));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// onOk only records the result; it does not close the dialog.
				onOk();
			}
		});

        cancelButton.setText(Messages.getMessage(29));
		cancelButton.addActionListener(cancelListener);

		ComponentFactory.alignButtons(cancelButton, okButton);

		//---------------------------------Initialise Properties--------------------------------------

        String previewText;
        // The placeholder is message 12 when any card exists, otherwise centred HTML message 1544.
        // handleEnterKey treats message 11 or 12 in the preview as meaning no preview has loaded
        // yet.
        if (cardPanel.getComponentCount() > 0) {
            previewText = Messages.getMessage(12);
        } else {
            previewText = "<html><p align=center>" + Messages.getMessage(1544);
        }

        previewLabel.setHorizontalAlignment(JLabel.CENTER);
		previewLabel.setText(previewText);
		previewScrollPane.setViewportView(previewLabel);

		//---------------------------------Bind Content Panes to Window------------------------

		okButton.setDefaultCapable(true);
		// Makes Enter anywhere in the dialog trigger OK unless the focused component consumes it.
		this.getRootPane().setDefaultButton(okButton);

        //----------------------------------- Layout Panels ----------------------------------------------

        gridBagConstraints.gridheight = 3;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets.top = 20;
		gridBagConstraints.insets.left = 20;
        gridBagConstraints.insets.bottom = 0;

        // With no source buttons, neither the button panel nor the split pane is added, and the
        // preview goes straight into the content pane below.
        if (buttonGroup.getButtonCount() > 0) {
			buttonPanel.setMinimumSize(buttonPanel.getPreferredSize());
			contentPane.add(buttonPanel, gridBagConstraints);
		}
        gridBagConstraints.insets.bottom = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets.left = 14;
        gridBagConstraints.insets.right = 14;
        previewScrollPane.setPreferredSize(new Dimension(250, 200));

        // The card panel sits on the leading side: left of the preview for left-to-right
        // orientation, right of it otherwise. The divider starts at 320 pixels and may be
        // overridden by config or registry.
        if (buttonGroup.getButtonCount() > 0) {
            gridBagConstraints.insets.right = 20;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;

            cardPanel.setMinimumSize(new Dimension(200, 200));

            if (getComponentOrientation().isLeftToRight()) {
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, cardPanel, previewScrollPane);
            } else {
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, previewScrollPane, cardPanel);
            }
            ComponentFactory.styleSplitPane(splitPane);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(320);
            contentPane.add(splitPane, gridBagConstraints);
        }

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets.left = 0;
		// Resets the left inset to 20 when there are no source buttons, since there is then no
		// button column to the left.
		adjustLeftInset(gridBagConstraints);
		gridBagConstraints.insets.right = 20;

		if (buttonGroup.getButtonCount() <= 0) {
			contentPane.add(previewScrollPane, gridBagConstraints);
		}

		//The final field
		addLabelledField(contentPane, gridBagConstraints, addressLabel, addressField);
		addLabelledField(contentPane, gridBagConstraints, altTextLabel, altTextField);

        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets.left = 0;
		gridBagConstraints.insets.bottom = 20;
		gridBagConstraints.insets.right = 0;

		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets.right = 20;
		// The button bar takes the last row, anchored to the line end with 20-pixel bottom and
		// right insets.
		contentPane.add(ComponentFactory.createButtonBar(okButton, cancelButton, DialogConstants.BUTTON_ALIGNMENT), gridBagConstraints);

		// pack must run before the minimum size is read from the layout, so the user cannot shrink
		// the dialog below what its components need.
		pack();

		setMinimumSize(getLayout().minimumLayoutSize(this));
		//
		//Only restore the size if it was not loaded from the config file.
		//
		if (config.getNode("mediaSettings.images.imageDialog") == null) {
            restoreDialogSize();
		} else {
			// Pairs configured width and height; expectOne logs the given message if no single
			// value is produced, DimensionMapper converts the pair, and the consumer applies it as
			// the window size.
			Parser size = config.getImageDialogWidth().pairWith(config.getImageDialogHeight());
			size.expectOne("Failed to load image dialog size from config")
					.map(new DimensionMapper())
					.peekMessages(LogAdapter.logMessages(log))
					.ifSome(new Consumer() {
						@Override
						public void consume(Object o) {
							MathUtil dims = (MathUtil) o;
							dialog.setSize(dims.getDimension());
						}
					});

			// The split location is read only after the size loaded. A missing split also sends
			// the code to the registry, which re-applies both size and split there.
			if (size.isSome()) {
				// Load the location of the split
				Parser split = config.getImageDialogSplit();
				split.peekMessages(LogAdapter.logMessages(log))
						.ifSome(new SplitLocationConsumer(dialog));
				if (!split.isSome()) {
					log.debug("Failed to load Dialog size and split from config file, attempting to load from Registry");
	                restoreDialogSize();
				}
			} else {
				log.debug("Failed to load Dialog size and split from config file, attempting to load from Registry");
                restoreDialogSize();
			}
		}

		ComponentFactory.styleDialog(this);

		// Re-marks the first button in the group as selected, so the highlighted button matches
		// the first card CardLayout shows. For example, with no library list the local button gets
		// the highlight.
		Enumeration enumeration = buttonGroup.getElements();
		if (enumeration.hasMoreElements()) {
			JToggleButton defaultButton = (JToggleButton) enumeration.nextElement();
			defaultButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.BORDER_COLOR));
			defaultButton.setBackground(ComponentFactory.SELECTED_COLOR);
			defaultButton.setSelected(true);
			defaultButton.setBorderPainted(true);
			
		}
		addressField.requestFocus();
		// Being modal, the dialog blocks the caller of setVisible(true) until it is disposed,
		// after which getSrc or getHtml can be read.
		this.setModal(true);
	}
    // @fmtOn

	private void addWebDavButton(GridBagConstraints gridBagConstraints, final MouseListener mouseListener) {
		// Created even with no repositories so the field is never null; in that case it is never
		// added to the panel or the group.
		webDavButton = ComponentFactory.createToggleButton();
		// Repositories come from the "mediaSettings.images.webdav" config node, resolved against
		// the document URL; an empty list skips the whole card.
		final List repositories = MediaConfigLoader.loadRepositories(context.getConfig(), "mediaSettings.images.webdav", context.getDocumentUrl());
		if (!repositories.isEmpty()) {
			String[] acceptedContentTypes = new String[]{"image/jpeg", "image/pjpeg", "image/gif", "image/png", "image/tiff"};
			String[] acceptedExtensions = new String[]{".jpg", ".jpeg", ".gif", ".png", ".tiff"};
			try {
				// Assigns a static field, so the value is shared by every DavResource, not just
				// this dialog's.
				DavResource.credentials = new NamedValue("Lorvoria-Dialog", "image");
				UrlChooserPanel urlChooserPanel = new UrlChooserPanel("", acceptedContentTypes, acceptedExtensions);
				{
					this.webDavComponent = urlChooserPanel;
					// The dialog becomes the panel's listener; valueChanged recognises these
					// events by comparing the source with webDavComponent.
					urlChooserPanel.setListener(this);
					Iterator iterator = repositories.iterator();
					while (iterator.hasNext()) {
						urlChooserPanel.addRepository((Repository) iterator.next());
					}
					ResourceLoader.source = Defaults.resourceSource;
                    ((JComponent)webDavComponent).setPreferredSize(((Component)webDavComponent).getMinimumSize());
                    cardPanel.add((Component) webDavComponent, "DAV");
					try {
						webDavButton.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/web_dav_32.png")));
					} catch (Exception e) {
						log.error("Failed to load web dav image.", e);
					}
					webDavButton.setPreferredSize(BUTTON_SIZE);
					webDavButton.addMouseListener(mouseListener);
                    webDavButton.addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent e) {
                            JToggleButton thisButton = (JToggleButton) e.getSource();
                            final Enumeration enumeration = buttonGroup.getElements();
                            while (enumeration.hasMoreElements()) {
                                JToggleButton otherButton = (JToggleButton) enumeration.nextElement();
                                if (thisButton != otherButton) {
                                    otherButton.setBorderPainted(false);
                                    otherButton.setBackground(ComponentFactory.PANEL_COLOR);
                                }
                            }
                            thisButton.setSelected(true);
                            thisButton.setBorderPainted(true);

                            // The chooser is refreshed every time its card is shown.
                            cardLayout.show(cardPanel, "DAV");
                            ((UrlChooserPanel) webDavComponent).refresh();
                        }
                    });
					webDavButton.setHorizontalTextPosition(SwingConstants.CENTER);
					webDavButton.setVerticalTextPosition(SwingConstants.BOTTOM);
					webDavButton.setBorderPainted(false);

                    //
                    //some border for the buttons, also don't show the border unless it's selected
                    //
                    webDavButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.BORDER_COLOR));
                    webDavButton.setBackground(ComponentFactory.PANEL_COLOR);
					if (LookAndFeelUtils.usesCustomLookAndFeel()) {
						webDavButton.setContentAreaFilled(false);
						webDavButton.setOpaque(true);
					}
					webDavButton.setText(Messages.getMessage(6));
					this.buttonGroup.add(webDavButton);
					this.buttonPanel.add(webDavButton, gridBagConstraints);
				}
			} catch (NoClassDefFoundError z) {
				this.log.error("Unable to initialise WebDav component for Insert Image Dialog", z);
			}
		}
	}

	private void addCustomButtons(GridBagConstraints gridBagConstraints, final MouseListener mouseListener) {
		// Each descriptor supplies a component class and its arguments; a failure on one
		// descriptor is logged and the loop moves on to the next.
		Iterator descriptorIterator = context.getImageDialogDescriptors().iterator();
		while (descriptorIterator.hasNext()) {
			ImageDialogSpec imageDialogDescriptor = (ImageDialogSpec) descriptorIterator.next();
			final Class imageDialogClass = imageDialogDescriptor.imageDialogClass;
			final Object[] arguments = imageDialogDescriptor.args;
			try {
				// The class needs a public constructor taking a single Object[]. The arguments are
				// wrapped in another array so newInstance passes them as that one parameter
				// instead of spreading them.
				Constructor imageDialogConstructor = imageDialogClass.getConstructor(new Class[]{Object[].class});
				final ImageDialogComponent component = (ImageDialogComponent) imageDialogConstructor.newInstance(new Object[]{arguments});
				// Gives the component a reference to this dialog, which it can use through the
				// public setters such as setSrcFieldText and setAltFieldText.
				component.setImageDialog(this);
				final JToggleButton imageButton = ComponentFactory.createToggleButton();
				imageButton.setText(component.getButtonText());
				// The icon is fetched later by a scheduled DialogIconTarget, so the button first
				// shows only its text.
				TaskScheduler.schedule(new DialogIconTarget(component, imageButton));
				imageButton.setPreferredSize(BUTTON_SIZE);
				imageButton.addMouseListener(mouseListener);
				imageButton.setHorizontalTextPosition(SwingConstants.CENTER);
				imageButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				imageButton.setBorderPainted(false);
                //
                //some border for the buttons, also don't show the border unless it's selected
                //
                imageButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.BORDER_COLOR));
                ButtonStyles.styleButton(imageButton);
				this.buttonGroup.add(imageButton);
                imageButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent e) {
                        JToggleButton thisButton = (JToggleButton) e.getSource();
                        final Enumeration enumeration = buttonGroup.getElements();
                        while (enumeration.hasMoreElements()) {
                            JToggleButton otherButton = (JToggleButton) enumeration.nextElement();
                            if (thisButton != otherButton) {
                                otherButton.setBorderPainted(false);
                                otherButton.setBackground(ComponentFactory.PANEL_COLOR);
                            }
                        }
                        thisButton.setSelected(true);
                        thisButton.setBorderPainted(true);

                        // The card key is the string form of the component's hashCode, the same
                        // key used when the card is added below.
                        cardLayout.show(cardPanel, String.valueOf(component.hashCode()));
                    }
                });
                buttonPanel.add(imageButton, gridBagConstraints);
				// The map entry lets getHtml ask this component for attributes and lets dispose
				// call its cleanUp.
				componentButtons.put(imageButton, component);
                cardPanel.add(component.getJComponent(), String.valueOf(component.hashCode()));
			} catch (Exception e) {
				this.log.error("Unable to initialise custom Insert Image Dialog component", e);
			}
		}
	}

    private void addLabelledField(final Container pane, final GridBagConstraints gridBagConstraints, JLabel label, JTextField textField) {
        // Puts the label in a non-stretching cell and the field in the rest of the row with
        // horizontal fill. The shared constraints are left with fill HORIZONTAL and a right inset
        // of 20 for whatever is added next.
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.insets.top = 14;
		gridBagConstraints.insets.left = 14;
		gridBagConstraints.insets.right = 0;
        // Overrides the 14-pixel left inset with 20 when there are no source buttons.
        adjustLeftInset(gridBagConstraints);
		pane.add(label, gridBagConstraints);

        gridBagConstraints.insets.right = 20;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		pane.add(textField, gridBagConstraints);
	}

    /**
	 * Adjust the left inset for the grid bag based on whether the tabs on the
	 * left hand side are being used.
	 */
	private void adjustLeftInset(GridBagConstraints constraints) {
		// Leaves the inset untouched when source buttons exist, because the button column already
		// provides the spacing.
		if (this.buttonGroup.getButtonCount() <= 0) {
			constraints.insets.left = 20;
		}
	}

    /**
     * Restores the frame window and split pane size from a previous manual set.
     */
    private void restoreDialogSize() {
        // Only the registry path makes the dialog resizable; SplitLocationConsumer turns resizing
        // off after a split loaded from config.
        setResizable(true);
        final String userName = System.getProperty("user.name");
        try {
            Registry registry = EditorContext.getRegistry();
            // Keys are built by string concatenation, giving for example
            // "ImageDialogWindowSize9.<user>". A value such as "640,480" is split at the first
            // comma and sets the size to 640 by 480; a parse failure is logged at debug level.
            String sizeStr = registry.getProperty("ImageDialogWindowSize" + 9 + "." + userName);
            if (sizeStr != null && sizeStr.indexOf(',') >= 0) {
                String width = sizeStr.substring(0, sizeStr.indexOf(','));
                String height = sizeStr.substring(sizeStr.indexOf(',') + 1);
                ImageInsertDialog.this.setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
            }

            String splitWidth = registry.getProperty("ImageDialogSplitWidth" + 9 + "." + userName);
            // The split location is restored only when a split pane exists.
            if (splitWidth != null && !splitWidth.isEmpty()) {
                if (splitPane != null) {
                    splitPane.setDividerLocation(Integer.parseInt(splitWidth));
                }
            }
        } catch (Exception e) {
            log.debug("Failed to use users preferred Image Dialog size.", e);
        }
        // Every resize stores the new size in the same "width,height" form under the same key, so
        // the next dialog opened by this user reads it back.
        ImageInsertDialog.this.addComponentListener(new ComponentAdapter() {
            public final void componentResized(ComponentEvent componentEvent) {
                Dimension dimension = ImageInsertDialog.this.getSize();
                try {
                    Registry registry = EditorContext.getRegistry();
                    registry.addProperty("ImageDialogWindowSize" + 9 + "." + userName, dimension.width + "," + dimension.height);
                } catch (Exception e1) {
                    log.debug("Failed to save frame size preference.", e1);
                }
            }
        });
        // Divider moves are stored under the split key only when a split pane exists; other
        // property changes are ignored.
        if (ImageInsertDialog.this.buttonGroup.getButtonCount() > 0) {
            if (splitPane != null) {
                splitPane.addPropertyChangeListener(new PropertyChangeListener() {
                    public final void propertyChange(PropertyChangeEvent evt) {
                        String propertyName = evt.getPropertyName();
                        if (propertyName.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                            Object newValue = evt.getNewValue();
                            try {
                                Registry registry = EditorContext.getRegistry();
                                registry.addProperty("ImageDialogSplitWidth" + 9 + "." + userName, newValue.toString());
                            } catch (Exception e) {
                                log.debug("Failed to save splitter location preference.", e);
                            }
                        }
                    }
                });
            }
        }
    }

    final void onOk() {
		// Result 0 is the only value for which getSrc and getHtml return content.
		result = 0;
	}

	final void onCancel() {
		// Resets the result so a cancelled dialog yields empty strings, then disposes it, which
		// also cleans up custom components.
		result = 2;
		dispose();
	}

	/**
	 * Lets the user pick a local image and uses it as the image source.
	 */
	final void insertLocalImage() {
		// Clears the outline on the repository and local buttons before the chooser runs.
		webDavButton.setBorderPainted(false);
		localFileButton.setBorderPainted(false);

		EditorPane editorPane = this.context.getEditorPane();
		LocalImageResolver imageResolver = new LocalImageResolver(editorPane.getTextPane());

		try {
			// The resolver is built on the editor's text pane and given the dialog title and the
			// context's pre-processors; a null result leaves both fields unchanged.
			File imageFile = imageResolver.resolveLocalImage(dialogTitle, context.getPreProcessors());
			if (imageFile != null) {
                // Setting urlEntered makes getHtml emit a plain tag for the file. The address
                // becomes a "file:" URI, so loadPreview does not resolve it against baseUrl.
                urlEntered = true;
				setSrc(imageFile.toURI().toString());
			}
		} catch (Exception e) {
			log.error("Exception while trying to insert a local image from the server image dialog.", e);
		} catch (OutOfMemoryError e) {
			log.error("Unable to load local image", e);
			showError(Messages.getMessage(1585));
		}
	}

	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		// Clearing urlEntered first makes getHtml build the tag from the new selection rather than
		// from the address text.
		urlEntered = false;
		// Repository events return early, so the table is consulted only for its own selection
		// events; a null URL from the chooser leaves the fields unchanged.
		if (e.getSource() == webDavComponent) {
			String url = ((UrlChooserPanel) webDavComponent).getSelectedUrl();
			if (url != null) {
				setSrc(url);
			}
			return;
		}
		// The same selected row indexes both arrays, giving the address and its matching alt text.
		setSrc(sourceUrls[imageTable.getSelectedRow()]);
		setAltFieldText(altTexts[imageTable.getSelectedRow()]);
	}

	/** @return The string value from the address field if OK was pressed, else an empty string */
	public final String getSrc() {
		String trimmedValue = "";

		// result becomes 0 only through onOk, and onCancel sets it back to 2.
		if (result == 0) {
			trimmedValue = addressField.getText();
		}

		return trimmedValue;
	}

	/**
	 * @return A snippet of HTML, only if OK was pressed
	 */
	public final String getHtml() {
		String html = "";
		String address;
		Enumeration enumeration;
		if (result == 0) {
			//leave if user defined image is entered.
			address = addressField.getText();
			// A typed or local-file address, or a non-empty repository address, becomes a tag with
			// only src and alt, both escaped with HtmlText.escapeAttribute.
			if (urlEntered || (webDavButton.isSelected() && !(address.isEmpty()))) {
				html = "<img src=\"" + HtmlText.escapeAttribute(address) + "\" alt=\"" + HtmlText.escapeAttribute(altTextField.getText()) + "\" >";
				return html;
			}
			// handle library button
			if (libraryButton.isSelected()) {
				// With the library card active but no row selected, the result stays empty.
				if (imageTable.getSelectedRow() != -1) {
					html = buildImgTag(libraryImages[imageTable.getSelectedRow()]);
				}
			} else {
				// For the other sources an empty address gives an empty result. Otherwise the
				// selected custom component receives src and alt and returns the attribute map to
				// emit.
				if (!address.isEmpty()) {
					enumeration = buttonGroup.getElements();
					while (enumeration.hasMoreElements()) {
						final JToggleButton selectedButton = (JToggleButton) enumeration.nextElement();
						if (selectedButton.isSelected() && componentButtons.get(selectedButton) != null) {
							// Only custom component buttons are in componentButtons; the local or
							// repository button has no component and produces no html here.
							ImageDialogComponent component = (ImageDialogComponent) componentButtons.get(selectedButton);
							Map attributes = new HashMap();
							attributes.put("src", address);
							attributes.put("alt", altTextField.getText());
							attributes = component.getAttributeMap(attributes);
							StringBuilder htmlBuilder = new StringBuilder("<img");
							Set entrySet = attributes.entrySet();
							// Each entry becomes key="escaped value". The map is a HashMap unless
							// the component returns another kind, so attribute order is not fixed.
							for (Object aEntrySet : entrySet) {
								Map.Entry entry = (Map.Entry) aEntrySet;
								htmlBuilder.append(' ').append((String) entry.getKey()).append("=\"").append(HtmlText.escapeAttribute(String.valueOf(entry.getValue()))).append('\"');
							}
							// If the component returned no attributes, the builder still holds
							// only "<img" and the result stays empty.
							if (!"<img".equals(htmlBuilder.toString())) {
								htmlBuilder.append(" >");
								html = htmlBuilder.toString();
							}
						}
					}
				}
			}
		}
		return html;
	}

	private String buildImgTag(String[] rowData) {
		StringBuilder htmlPart = new StringBuilder("<img ");
		// Starts at index 2 so name and description are skipped, and omits empty values. For
		// example, src "pics/cat.png" and height "40" append src="pics/cat.png" height="40"
		// followed by a space, which removeTrailingSpace handles before '>' is added.
		for (int i = 2; i < rowData.length; i++) {
			final String key = ATTRIBUTE_NAMES[i];
			String value = rowData[i];
			if (!(value.isEmpty())) {
				// The alt text comes from the alt field, but only when the row's own alt entry is
				// non-empty; otherwise no alt attribute is written.
				if ("alt".equals(key)) {
					value = altTextField.getText();
				}
				htmlPart.append(key).append("=\"").append(HtmlText.escapeAttribute(value)).append("\" ");
			}
		}
		HtmlUtils.removeTrailingSpace(htmlPart);
		htmlPart.append('>');
		return htmlPart.toString();
	}

	private void loadPreview(String addressString) {
		try {
			// Addresses not starting with http:, https: or file: are resolved against baseUrl. The
			// fetch is asynchronous and reports to imageCallback; a malformed URL is logged here
			// instead.
			if (!addressString.startsWith("http:") && !addressString.startsWith("https:") && !addressString.startsWith("file:")) {
				addressString = UrlResolver.resolve(baseUrl, addressString);
			}
			URL url = new URL(addressString);
			HttpClientManager manager = new HttpClientManager();
			manager.getImageAsync(url, imageCallback);
		} catch (Exception exception) {
			log.error("Failed to load image preview.", exception);
		}
	}

	/**
	 * Saves whether the user has modified the address field or not, so we can update the real image.
	 */
	final void markUrlEdited() {
		this.urlEntered = true;
	}


	/**
	 * Handle the enter key event: loads the preview of the selected library image while the
	 * preview shows its placeholder text, otherwise presses the OK button.
	 */
	final void handleEnterKey(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Setting the key code to undefined means later handlers of this event no longer see
			// it as Enter, so OK is not also triggered.
			e.setKeyCode(KeyEvent.VK_UNDEFINED);
            String label = previewLabel.getText();
            // Message 11 or 12 in the preview means no image has loaded yet, so Enter loads the
            // selected library row. A missing selection throws inside the try and is logged.
            if (label != null && (label.equals(Messages.getMessage(11)) || label.equals(Messages.getMessage(12)))) {
                try {
					String src = sourceUrls[imageTable.getSelectedRow()];
					if (!src.startsWith("http:") && !src.startsWith("https:")) {
						src = UrlResolver.resolve(baseUrl, src);
					}
					loadPreview(src);
				} catch (Exception exception) {
					log.error("An invalid image URL was specified.", exception);
				}
			} else {
				// Once a preview or error is showing, Enter presses OK.
				okButton.doClick();
			}
		}
	}

	public void setSrcFieldText(String src) {
		// Clearing urlEntered makes getHtml use the selected library row or custom component
		// rather than a plain src/alt tag.
		urlEntered = false;
		setSrc(src);
	}

	private void setSrc(String src) {
		// Does not touch urlEntered; each caller decides that before calling.
		this.addressField.setText(src);
		loadPreview(src);
	}

	public void setAltFieldText(String alt) {
		altTextField.setText(alt);
	}

	public void dispose() {
		// The window is disposed first, then each custom component gets cleanUp. onCancel also
		// reaches this method.
		super.dispose();
		Iterator iterator = componentButtons.values().iterator();
		while (iterator.hasNext()) {
			final ImageDialogComponent imageDialogComponent = (ImageDialogComponent) iterator.next();
			imageDialogComponent.cleanUp();
		}
	}

    private void showError(String message) {
        // The HTML prefix centres the message. The label's width is set to the current viewport
        // width so the text spans the visible area; before layout that width can be 0.
        final String msg = "<html><p align=center>" + message;
        Icon icon = ImageView.getBrokenImage();

        previewScrollPane.remove(previewLabel);

        previewLabel = ComponentFactory.createLabel(msg, icon, JLabel.CENTER);

        Dimension dims = previewLabel.getPreferredSize();
        int viewportWidth = previewScrollPane.getViewport().getWidth();
        previewLabel.setPreferredSize(new Dimension(viewportWidth, (int) dims.getHeight()));
        previewLabel.setHorizontalTextPosition(JLabel.CENTER);
        previewLabel.setVerticalTextPosition(JLabel.BOTTOM);
        previewScrollPane.setViewportView(previewLabel);
    }

    public final void addOkListener(ActionListener okListener) {
		// Listeners are added to the same button that onOk uses, so they fire alongside it on
		// every OK press.
		buttonBar.addListener(okListener);
	}

	/**
	 * A read-only, two-column model of name and description. It stays empty until loadRows copies
	 * them from the owning dialog's library list.
	 */
	final class ImageTableModel extends AbstractTableModel {
		/**
		 * Titles of the table columns.
		 */
		private String[] columnNames = {Messages.getMessage(82), Messages.getMessage(56)};
		private String[][] rows = new String[0][];
        private ImageInsertDialog owner;

        public final void loadRows() {

            // Must run after libraryImages is assigned; initComponents calls it only when that
            // list is non-empty.
            rows = new String[owner.libraryImages.length][2];
            for (int i = 0; i < owner.libraryImages.length; i++) {
				rows[i][0] = owner.libraryImages[i][0];
				rows[i][1] = owner.libraryImages[i][1];
			}
		}

		public final int getColumnCount() {
			return columnNames.length;
		}

		public final String getColumnName(int column) {
			return columnNames[column];
		}

		public final int getRowCount() {
			return rows.length;
		}

		public final Object getValueAt(int row, int column) {
			return rows[row][column];
		}

		public final boolean isCellEditable(int row, int column) {
			return false;
		}

		ImageTableModel() {
			super();
            owner = ImageInsertDialog.this;
        }
	}

}
