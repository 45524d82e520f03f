/*
 * Builds the size section of a dialog: a custom-size checkbox that unlocks two integer fields,
 * which are filled from an optional width/height pair, plus a keep-ratio checkbox. Instances come
 * only from create, which lays out the widgets, fills the fields, then attaches one
 * DocumentListener to both fields. While keep-ratio is checked, an edit to either field rewrites
 * the other from the stored width-to-height proportion. The custom-size box drives the fields'
 * enabled and editable state through updateFieldStates, which setRatios also runs, and the getters
 * read the fields back as ints.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class AspectRatioPanel
{
	private static final Log log = LogFactory.getLog(AspectRatioPanel.class);

	public final SizeDialogComponents components;
	/**
	 * The <code>custom size</code> checkbox.
	 */
	private final JCheckBox customSizeBox;
	/**
	 * The <code>keep aspect ratio</code> checkbox.
	 */
	private final JCheckBox keepRatioBox;

	/**
	 * Read by the listener on every edit, so a later setRatios changes the proportion used without
	 * re-wiring anything.
	 */
	private Optional<MathUtil> ratios = Optional.empty();

	private final JTextField secondField, firstField;

	private AspectRatioPanel(JCheckBox cb, JLabel l1, JTextField t1, JLabel l2, JTextField t2, JCheckBox cb2,
							 JPanel panel)
	{
		firstField = t1;
		secondField = t2;
		customSizeBox = cb;
		keepRatioBox = cb2;
		components = new SizeDialogComponents(cb, l1, t1, l2, t2, cb2, panel);
	}

	public final boolean isCustomSizeSelected()
	{
		return customSizeBox.isSelected();
	}

	public final boolean isKeepRatioSelected()
	{
		return keepRatioBox.isSelected();
	}

	/**
	 * Keep-ratio starts selected with this overload.
	 */
	public static AspectRatioPanel create(Optional<MathUtil> ratios, boolean customSizeState)
	{
		return create(ratios, customSizeState, true);
	}

	public static AspectRatioPanel create(Optional<MathUtil> ratios, boolean customSizeState,
										  boolean keepRatioState)
	{
		JPanel panel = new JPanel();
		// Two columns fixed at preferred size and a third that fills; span lets the separator and
		// custom-size box take the remaining columns.
		panel.setLayout(new MigLayout("insets 0", "[pref!][pref!][fill,grow]", ""));

		panel.add(ComponentFactory.label(Messages.getMessage(227)));
		panel.add(new JSeparator(), "span, growx, wrap");

		JCheckBox customSizeBox = ComponentFactory.checkBox(Messages.getMessage(229));
		customSizeBox.setSelected(customSizeState);
		panel.add(customSizeBox, "span, wrap");

		JLabel firstLabel = ComponentFactory.label(Messages.getMessage(260));
		panel.add(firstLabel);
		JTextField firstField = createTextField();
		panel.add(firstField, "w 240!");
		JCheckBox keepRatioBox = ComponentFactory.checkBox(Messages.getMessage(870));
		keepRatioBox.setSelected(keepRatioState);
		panel.add(keepRatioBox, "wrap");
		JLabel secondLabel = ComponentFactory.label(Messages.getMessage(72));
		panel.add(secondLabel);
		JTextField secondField = createTextField();
		panel.add(secondField, "w 240!, wrap");

		// The text is set before the listener is attached, so this initial fill triggers no ratio
		// recalculation; the first field gets the width and the second the height.
		for (MathUtil wp : ratios)
		{
			secondField.setText(String.valueOf(wp.getHeight()));
			firstField.setText(String.valueOf(wp.getWidth()));
		}

		final AspectRatioPanel ap = new AspectRatioPanel(customSizeBox, firstLabel, firstField, secondLabel,
				secondField, keepRatioBox, panel);
		// Runs updateFieldStates once so the fields and keep-ratio box start out enabled or
		// disabled to match customSizeState.
		ap.setRatios(ratios);

		DocumentListener listener = new DocumentListener()
		{
			@Override
			public final void insertUpdate(DocumentEvent e)
			{
				update(e);
			}

			// Both fields share this listener, and the event's document tells which one the user
			// edited so that the other is rewritten. With width 800 and height 600, typing 300 in
			// the second field gives ratio 800/600, so (int)(1.333 × 300) = 400 goes into the
			// first field; typing 400 in the first gives 600/800 × 400 = 300 in the second.
			// Nothing changes while keep-ratio is unchecked or the ratios Optional yields no
			// value.
			private void update(DocumentEvent e)
			{
				for (MathUtil wp : ap.ratios)
				{
					final JTextComponent wField;
					final JTextComponent hField;
					double ratio;
					JTextField keepRatioField = secondField;
					JTextField otherField = firstField;
					Document eventDocument = e.getDocument();
					if (keepRatioBox.isSelected())
					{
						if (eventDocument == keepRatioField.getDocument())
						{
							wField = otherField;
							hField = keepRatioField;
							ratio = (double) wp.getWidth() / wp.getHeight();
						}
						else
						{
							wField = keepRatioField;
							hField = otherField;
							ratio = (double) wp.getHeight() / wp.getWidth();
						}
						try
						{
							// The cast truncates toward zero; setText fires both a remove and an
							// insert event on the target document.
							int w = (int) (ratio * Numbers.intOr(hField.getText(), 0));
							// detached while updating so the change does not feed back into this listener
							wField.getDocument().removeDocumentListener(this);
							wField.setText(String.valueOf(w));
							wField.getDocument().addDocumentListener(this);
						}
						catch (Exception exc)
						{
							log.debug("Failed to keep aspect ratio.", exc);
						}
					}
				}
			}

			@Override
			public final void removeUpdate(DocumentEvent e)
			{
				update(e);
			}

			@Override
			public final void changedUpdate(DocumentEvent e)
			{
				update(e);
			}
		};
		secondField.getDocument().addDocumentListener(listener);
		firstField.getDocument().addDocumentListener(listener);
		ap.customSizeBox.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent e)
			{
				updateFieldStates(firstField, secondField, ap.customSizeBox, keepRatioBox);
			}
		});
		return ap;
	}

	private static JTextField createTextField()
	{
		JTextField textField = ComponentFactory.textField();
		textField.setEnabled(false);
		// The document is swapped here, before create attaches any listener; a later setDocument
		// would leave the listeners on the old document.
		textField.setDocument(new IntegerDocument());
		return textField;
	}

	public final void setRatios(Optional<MathUtil> ratios)
	{
		this.ratios = ratios;
		updateFieldStates(firstField, secondField, customSizeBox, keepRatioBox);
	}

	/**
	 * Static so the action listener and setRatios can share it. When unchecked, the fields become
	 * read-only only if Platform.isEditingAllowed() is false, and the default background is
	 * restored only in the enabled branch.
	 */
	private static void updateFieldStates(JTextField firstField, JTextField secondField, JCheckBox customSizeBox,
										  JCheckBox keepRatioBox)
	{
		if (customSizeBox.isSelected())
		{
			firstField.setEnabled(true);
			secondField.setEnabled(true);

			firstField.setEditable(true);
			secondField.setEditable(true);

			Color bgColor = UIManager.getColor("TextField.background");
			firstField.setBackground(bgColor);
			secondField.setBackground(bgColor);
			keepRatioBox.setEnabled(true);
		}
		else
		{
			firstField.setEnabled(false);
			secondField.setEnabled(false);
			if (!Platform.isEditingAllowed())
			{
				firstField.setEditable(false);
				secondField.setEditable(false);
			}
			keepRatioBox.setEnabled(false);
		}
	}

	public final void setFirstText(String s)
	{
		firstField.setText(s);
	}

	public final void setSecondText(String s)
	{
		secondField.setText(s);
	}

	public final boolean isCustomSizeChecked()
	{
		return customSizeBox.isSelected();
	}

	public final int getFirstValue()
	{
		return parseValue(firstField);
	}

	public final int getSecondValue()
	{
		return parseValue(secondField);
	}

	private static int parseValue(JTextField firstField)
	{
		String val = firstField.getText();
		// An empty field reads as 0; any other text goes to Integer.parseInt, which throws
		// NumberFormatException on text it cannot parse.
		return val.isEmpty() ? 0 : Integer.parseInt(val);
	}

}
