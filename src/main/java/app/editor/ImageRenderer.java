/*
 * Renders a string into a translucent image sized to the text's bounds plus padding, filled with a
 * background colour and optionally framed by a one-pixel outline.
 */
package app.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

public final class ImageRenderer
{
	private static final GraphicsConfiguration screenConfig =
			GraphicsEnvironment.getLocalGraphicsEnvironment().
					getDefaultScreenDevice().getDefaultConfiguration();

	public static BufferedImage render(String text, Color fg, Color bg, Font f, ImmutableInsets padding,
									   Optional<HtmlAttribute<Color, BasicStroke>> outlineStyle)
	{
		// This 1×1 image only supplies a FontRenderContext for measuring the text before the final
		// size is known.
		BufferedImage bi = createImage(1, 1);
		Graphics2D g2 = bi.createGraphics();
		FontRenderContext frc = g2.getFontRenderContext();
		HtmlAttribute<TextLayout, Rectangle> bb =
				HtmlAttribute.of(new TextLayout(text, f, frc), ShapeUtils.toRectangle(f.getStringBounds(text, frc)));
		Rectangle b = bb.second;
		int width = b.width + padding.left + padding.right;
		int height = b.height + padding.top + padding.bottom;
		// Bounds are relative to the baseline with y negative above it, so y = -12 and top padding
		// 2 put the baseline at 14.
		double translationX = Math.abs(b.x) + padding.left;
		double translationY = Math.abs(b.y) + padding.top;
		BufferedImage img = createImage(width, height);
		g2 = img.createGraphics();
		GraphicsUtil.fillColoredRect(g2, 0, 0, width, height, bg);
		g2.translate(translationX, translationY);
		g2.setColor(fg);
		g2.setFont(f);
		bb.first.draw(g2, 0, 0);
		g2.translate(-translationX, -translationY);
		for (HtmlAttribute<Color, BasicStroke> outline : outlineStyle)
		{
			g2.setColor(outline.first);
			BasicStroke basicStroke = new BasicStroke(1);
			g2.setStroke(basicStroke);
			// drawRect covers one pixel beyond its width and height, so a 50×20 image gets edges
			// at 49 and 19, inside the image.
			int x = width - 1;
			int y = height - 1;
			g2.drawRect(0, 0, x, y);
		}
		return img;
	}

	private static BufferedImage createImage(int w, int h)
	{
		return screenConfig.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
	}
}
