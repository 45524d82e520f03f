/*
 * Holds the seven widgets of a size section, namely two label and field pairs, both checkboxes and
 * their panel, as plain Component references with no behaviour.
 */
package app.editor;

import java.awt.Component;

public final class SizeDialogComponents
{
	public final Component customSizeBox;
	public final Component firstLabel;
	public final Component firstField;
	public final Component secondLabel;
	public final Component secondField;
	public final Component keepRatioBox;
	public final Component panel;

	/**
	 * Arguments come in the same order as AspectRatioPanel's constructor passes them and are
	 * stored unchanged.
	 */
	public SizeDialogComponents(Component customSizeBox, Component firstLabel, Component firstField,
								Component secondLabel, Component secondField, Component keepRatioBox, Component panel)
	{
		this.customSizeBox = customSizeBox;
		this.firstLabel = firstLabel;
		this.firstField = firstField;
		this.secondLabel = secondLabel;
		this.secondField = secondField;
		this.keepRatioBox = keepRatioBox;
		this.panel = panel;
	}
}
