/*
 * Paints a menu item as a disabled, horizontally centred title with an etched line running to each
 * edge. The separator colours are read from the UIManager when the UI object is created, and
 * paintText redraws the title and both lines on every paint.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicMenuItemUI;

import sun.swing.SwingUtilities2;

/**
 * Draws a separator to the left and the right of the heading name.
 */
public final class HeadingMenuItemUI extends BasicMenuItemUI {
	private final Color separatorForeground = UIManager.getColor("Separator.foreground");
	private final Color separatorBackground =  UIManager.getColor("Separator.background");

	@Override
	public final void installUI(JComponent c) {
		super.installUI(c);
		// The heading is a label, not a command, so the item is disabled as soon as the UI is
		// installed.
		menuItem.setEnabled(false);
	}

	@Override
	protected final void paintText(Graphics graphics, JMenuItem menuItem, Rectangle textRect, String text) {
		Dimension size = menuItem.getSize();
		// Half the item width, used as the centre point. Example: with a width of 200 and a text
		// width of 60, the text starts at x = 100 - 30 = 70.
		int itemLefToTextLeftDelta = size.width / 2;
		int centerY = size.height / 2;

		// centre the text horizontally
		textRect.setBounds(itemLefToTextLeftDelta - (textRect.width / 2), textRect.y, textRect.width, textRect.height);
		// The font is applied before the metrics are fetched, so the ascent used to place the
		// baseline matches the font that is drawn.
		Fonts.applyGraphicsFont(graphics);
		FontMetrics fm = graphics.getFontMetrics();
		// A mnemonic index of -1 draws the text with no underlined character.
		SwingUtilities2.drawStringUnderlineCharAt(menuItem, graphics,text, -1, textRect.x, textRect.y + fm.getAscent());

		// separator lines on both sides of the text
		graphics.setColor(separatorForeground);
		// The left line stops 5 pixels before the text, and the right line starts 3 pixels after
		// it. With the numbers above, the lines cover 0 to 65 and 133 to 200.
		graphics.drawLine(0, centerY, textRect.x - 5, centerY);
		graphics.drawLine(textRect.x + textRect.width + 3, centerY, size.width, centerY);

		// A second line in the background colour, one pixel lower, gives each separator a two-tone
		// etched look.
		graphics.setColor(separatorBackground);
		graphics.drawLine(0, centerY + 1, textRect.x - 5, centerY + 1);
		graphics.drawLine(textRect.x + textRect.width + 3, centerY + 1, size.width, centerY + 1);
	}
}
