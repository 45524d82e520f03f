/*
 * Provides a dialog base that pairs a background colour chooser with a background image picker
 * made of a tri-state check box, an address field and a browse button. The constructor wires the
 * check box to onUseImageToggled, which enables or disables the address field. It wires the button
 * to browseForImage, which opens an image insert dialog and, on confirmation, fills the field and
 * ticks the check box. Subclasses must assign editor before the browse button is used and add the
 * colour chooser's controls through installContentContainer. Confirmation state and OK listeners
 * go through dialogSupport.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/** Base class for dialogs with a background colour and background image selection. */
public abstract class ImageSelectDialogBase extends JDialog {
	
	final TriStateCheckBox useImageCheck = ComponentFactory.createTriStateCheckBox("useImage", Messages.getMessage(1228));
	final JTextField imageAddressField = ComponentFactory.createTextField(ComponentFactory.createTextField(), "imageAddress");
	protected final JButton browseButton = ComponentFactory.createButton();
    protected final EditorContext editContext;
    /**
     * Not set here; subclasses assign it, and browseForImage dereferences it to read the document
     * base.
     */
    protected EditDocument editor;
    protected final JLabel imageLabel = ComponentFactory.createLabel();
	final JSeparator separator = new JSeparator();
	protected final JPanel imagePanel = new JPanel();
	public ColorChooserField dialogHelper;
    public final DialogButtonController dialogSupport = new DialogButtonController(this);

	public ImageSelectDialogBase(Frame frame, EditorContext editorContext) {
        super(frame);
        this.editContext = editorContext;
		this.setResizable(false);
		TooltipUtils.setTooltip(imageAddressField, Messages.getMessage(1228));
		// The colour chooser is created here, so setBackgroundColor and installContentContainer
		// only work after construction reaches this line.
		this.dialogHelper = new ColorChooserField(this, editContext, true);
		useImageCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onUseImageToggled();
			}
		});
		useImageCheck.setNextFocusableComponent(imageAddressField);
		imageAddressField.setNextFocusableComponent(browseButton);
		// Starts disabled; it becomes usable only when the check box is selected in state 2, or
		// when an image is picked through browse.
		imageAddressField.setEnabled(false);
		
		// When editing is not permitted the field stays read-only, even while enabled.
		if (!Platform.isEditingAllowed()) {
			imageAddressField.setEditable(false);
		}
		browseButton.setText(Messages.getMessage(28));
		browseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				browseForImage();
			}
		});
	}

	public final boolean isConfirmed() {
		return dialogSupport.isAccepted();
	}
	public final void addConfirmListener(ActionListener action) {
		dialogSupport.addOkListener(action);
	}

	protected final void browseForImage() {
		String editorUrl = "";
		// A document without a base URL passes an empty string to the image dialog.
		if (editor.getBase() != null) {
			editorUrl = editor.getBase().toExternalForm();
		}
		final ImageInsertDialog dialog = new ImageInsertDialog(
				JOptionPane.getFrameForComponent(this), editContext, editorUrl,
				Messages.getMessage(1229));
		// The OK listener is registered before the dialog is made visible, so a confirmed choice
		// always reaches it.
		dialog.addOkListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String imageSrc = dialog.getSrc();
				// An empty source leaves the check box and the field unchanged.
				if (!imageSrc.isEmpty()) {
					useImageCheck.setSelected(true);
					imageAddressField.setEnabled(true);
					imageAddressField.setEditable(true);
					imageAddressField.setText(imageSrc);
				}
			}
		});
		dialog.setVisible(true);
	}
	
	protected final void onUseImageToggled() {
		// The field is enabled only when the box is selected and its state is 2; every other
		// combination disables it.
		if (useImageCheck.isSelected() && useImageCheck.getState() == 2) {
			imageAddressField.setEnabled(true);
			imageAddressField.setEditable(true);
		} else {
			// Only state 1 also clears the address; other states keep the text while disabling the
			// field.
			if (useImageCheck.getState() == 1) {
				imageAddressField.setText("");
			}
			imageAddressField.setEnabled(false);
			
			if (!Platform.isEditingAllowed()) {
				imageAddressField.setEditable(false);
			}
		}
	}

	protected final void installContentContainer(Container container) {
		dialogHelper.addComponents(container);
	}
	
	public final void setBackgroundColor(String colorValue) {
		dialogHelper.setColor(colorValue);
	}
}
