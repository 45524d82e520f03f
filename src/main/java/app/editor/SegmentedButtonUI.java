package app.editor;

import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

import sun.swing.SwingUtilities2;

/**
 * The basic UI used by buttons in the editor's GUI elements.
 * The UI has been customized to allow the appearance of the segmented buttons.
 */
public final class SegmentedButtonUI extends BasicButtonUI {

  /**
   * Basic background considerations for the button
   */
  private static Color shadowColor = GraphicsUtil.withAlpha(0xC0C0C0 /* light grey */, 0.32f);
  /**
   * Shared by every button this UI paints; the 40% white line drawn beside the shadow is only used
   * on buttons that are neither pressed nor selected.
   */
  private static final Color highlightColor = GraphicsUtil.withAlpha(0xFFFFFF /* white */, 0.40f);
  private static Color outlineColor = new Color(0xDBDBDB /* a shade of grey */);

  private static final CachedGradientPainter plainBackground = new TabBandPainter();
  private static final CachedGradientPainter segmentBackground = new ButtonBandPainter();

  private final TabShapes shapes = new TabShapes();
  /**
   * One instance serves every button, so per-button state must never be stored in fields; the
   * shapes helper is shared across all buttons.
   */
  private static SegmentedButtonUI sharedInstance = new SegmentedButtonUI();

  public static ButtonUI getInstance() {
    return sharedInstance;
  }

  SegmentedButtonUI() {
  }

  @Override
  public final void installUI(JComponent c) {
    super.installUI(c);
    // Runs after the basic install so this configuration is applied on top of the defaults that
    // install sets.
    ComponentUtils.configure(c);
  }

  @Override
  public final void paint(Graphics g, JComponent c) {
    final Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);
    final AbstractButton button = (AbstractButton) c;
    final ButtonModel model = button.getModel();
    final int width = button.getWidth(), height = button.getHeight();
    final boolean isPressed = model.isArmed() && model.isPressed(),
                    isSelected = model.isSelected();
    final String segment;

    //We're relying on clients markers for the segment position because there's
    //no other way of guessing whether a button is supposed to be next to another
    //unless there are buttons already added to a container, and the buttons
    //might not have a parent yet when this is called.
    segment = (String) button.getClientProperty("JButton.segmentPosition");
    // Buttons must carry the segment position client property before the first paint; a button
    // without it fails here instead of painting a shapeless background.
    Preconditions.checkNotNull(segment);

    /*
    * Paint the background
    */
    CachedGradientPainter gradientPainter;
    if (isPressed || isSelected) {
      // The selected button needs to look like it's being pressed, so just use segmentBackground
      gradientPainter = segmentBackground;
    } else {
      gradientPainter = plainBackground;
    }
    // The gradient image is tiled one pixel wide across the button, so only its height matters and
    // the painters can cache one image per height.
    g2d.setPaint(new TexturePaint(gradientPainter.getImage(height),
                                  new Rectangle(0, 0, 1, height)));
    
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);

    // A null shape means the segment value gave no outline, and the background fill is then
    // skipped.
    final Shape fillShape = TabShapes.createOutline(width, height, segment);
    if (fillShape != null) {
      g2d.fill(fillShape);
    }
    
    // The outline
    final Shape shape = shapes.createInsetOutline(width, height, segment);
    if (shape != null) {
      g2d.setColor(outlineColor);
      g2d.setStroke(new BasicStroke(1.0f));
      g2d.draw(shape);
    }

    /*
    * Paint shadows for the dividing lines
    */
    if (segment.equals("last") || segment.equals("middle")) {
      // Shadow
      g2d.setStroke(new BasicStroke(1.0f));
      g2d.setColor(shadowColor);
      // Dividing lines sit on the left edge, so only segments that have a neighbour to their left
      // ("middle" and "last") draw them; "first" and single buttons never do.
      g2d.drawLine(0, 1, 0, height - 1);

      if (!isPressed && !isSelected) {
	g2d.setColor(highlightColor);
	g2d.drawLine(1, 1, 1, height - 1);
      }
    }

    // Text and icon are painted after the background and outline so they stay on top of them.
    super.paint(g2d, button);
    g.dispose();
  }

  /*
  * Paint the text with color depending on the button state (disabled, etc)
  */
  @Override
  protected final void paintText(Graphics g, AbstractButton b, Rectangle bounds, String text) {
    // Text colour depends only on the enabled state, black when enabled and grey when disabled;
    // the text is placed by its baseline, at the top of the bounds plus the font ascent.
    Color col = b.getModel().isEnabled() ? Color.black : Color.gray;
    FontMetrics metrics = SwingUtilities2.getFontMetrics(b, g);
    int x = bounds.x;
    int y = bounds.y + metrics.getAscent();
    g.setColor(col);
    g.drawString(text, x, y);
  }

  /**
   * Left empty so no focus rectangle is ever drawn over the segmented look.
   */
  @Override
  protected final void paintFocus(Graphics g, AbstractButton b, Rectangle v, Rectangle iconMenuItemRect, Rectangle r) {
  }

  /*
  * Paints the icon with transparency if disabled, shifted down one pixel on some platforms
  */
  @Override
  protected final void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
    AbstractButton button = (AbstractButton) c;
    Graphics2D g2d = (Graphics2D) g;
    Composite composite = g2d.getComposite();

    if (!button.isEnabled()) {
      // Disabled icons are drawn at 80% opacity; the previous composite is put back afterwards so
      // later painting is not faded.
      int alphaInt = AlphaComposite.SRC_OVER;
      g2d.setComposite(AlphaComposite.getInstance(alphaInt, 0.8f));
    }
    
    Rectangle shiftedRect = iconRect;
    boolean b = Platform.isMac(DialogConstants.editor);
    if (b) {
      // On the Mac the icon is drawn one pixel lower; a new rectangle is built so the caller's
      // iconRect stays unchanged.
      shiftedRect = new Rectangle(iconRect.x, iconRect.y + 1, iconRect.width, iconRect.height);
    }

    super.paintIcon(g, c, shiftedRect);

    if (!button.isEnabled()) {
      g2d.setComposite(composite);
    }
  }

}
