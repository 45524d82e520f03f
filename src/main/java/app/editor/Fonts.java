/*
 * Supplies the editor's fonts. Two bundled TrueType faces are loaded once at class initialisation,
 * and the default label font is used when loading fails. Every public getter and apply helper
 * delegates to the FontSet held in impl. DesktopFonts hands out the bundled faces and applies
 * them, while PlainFonts builds fixed system fonts and leaves components, tooltips and graphics
 * untouched. impl starts as DesktopFonts and enableDesktopHints replaces it, so calls made before
 * and after that switch can return different fonts.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.InputStream;

import javax.swing.JLabel;
import javax.swing.JToolTip;

public final class Fonts {

  private static final Log LOG = LogFactory.getLog(Fonts.class);

  private Fonts() { }

  /**
   * Must be initialised before the two loaded fonts, because static initialisers run in textual
   * order and loadFont both sizes from this font and falls back to it.
   */
  private static final Font labelFont = new JLabel().getFont();
  /**
   * On success the face keeps the style stored in its file, sized to the label font; on failure it
   * is the label font restyled, plain for light and bold for regular.
   */
  private static final Font lightFont = loadFont("OpenSans-Light.ttf", Font.PLAIN);
  private static final Font regularFont = loadFont("OpenSans-Regular.ttf", Font.BOLD);

  private static final Font tooltipFont;

  // The tooltip font follows the style and size of the default tooltip font.
  static {
    final Font defaultTooltipFont = new JToolTip().getFont();
    final Font base;
    // Example: a bold 12pt default tooltip font picks the regular face and derives it at 12pt;
    // italic or any other style falls to the light face.
    switch (defaultTooltipFont.getStyle()) {
      case Font.PLAIN:
        base = lightFont;
        break;
      case Font.BOLD:
        base = regularFont;
        break;
      default:
        base = lightFont;
        break;
    }
    tooltipFont = base.deriveFont((float) defaultTooltipFont.getSize());
  }

  /**
   * Strategy behind the public Fonts methods; the active instance lives in impl.
   */
  interface FontSet {

    <C extends Component> C applyFont(C component, Font font);

    Font getLightFont();

    Font getHeadingFont();

    Font getRegularFont();

    Font getCaptionFont();

    Font getSmallFont();

    void applyTooltipFont(JToolTip tip);

    void applyGraphicsFont(Graphics graphics);
  }

  /**
   * DesktopFonts is chosen only when enabled is true and the toolkit reports desktop font hints;
   * in every other case PlainFonts is used, even when enabled is true.
   */
  public static void enableDesktopHints(final boolean enabled) {
    impl = enabled && Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints") != null
      ? new DesktopFonts()
      : new PlainFonts();
  }

  static final class DesktopFonts implements FontSet {

    private DesktopFonts() {
    }

    @Override
    public final <C extends Component> C applyFont(C component, Font font) {
      component.setFont(font);
      return component;
    }

    @Override
    public final Font getLightFont() {
      return lightFont;
    }

    @Override
    public final Font getHeadingFont() {
      // Each call derives a new copy of the regular face that keeps its style; headings use 13pt,
      // captions 10pt, and small text uses the light face at 12pt.
      return regularFont.deriveFont(13f);
    }

    @Override
    public final Font getRegularFont() {
      return regularFont;
    }

    @Override
    public final Font getCaptionFont() {
      return regularFont.deriveFont(10f);
    }

    @Override
    public final Font getSmallFont() {
      return lightFont.deriveFont(12f);
    }

    @Override
    public final void applyTooltipFont(JToolTip tip) {
      tip.setFont(tooltipFont);
    }

    @Override
    public final void applyGraphicsFont(Graphics graphics) {
      // Sets the light face first, then adds the toolkit's desktop text hints when the graphics
      // context can take them.
      graphics.setFont(lightFont);
      GraphicsHints.applyDesktopHints(graphics);
    }

  }

  static final class PlainFonts implements FontSet {

    private PlainFonts() {
    }

    @Override
    public final <C extends Component> C applyFont(C component, Font font) {
      // Sets no font and returns the component as is, so under this set applyLight and the other
      // apply helpers leave the component's current font in place.
      return component;
    }

    @Override
    public final Font getLightFont() {
      // Plain fonts are built fresh on each call from fixed family names and sizes, not from the
      // loaded faces.
      return new Font("Arial", Font.PLAIN, 12);
    }

    @Override
    public final Font getHeadingFont() {
      return new Font(null, Font.BOLD, 13);
    }

    @Override
    public final Font getRegularFont() {
      // Sized to the default label font, matching the size of the desktop regular font.
      return new Font("SansSerif", Font.PLAIN, labelFont.getSize());
    }

    @Override
    public final Font getCaptionFont() {
      return new Font("SansSerif", Font.BOLD, 10);
    }

    @Override
    public final Font getSmallFont() {
      return new Font("Arial", Font.PLAIN, 11);
    }

    @Override
    public final void applyTooltipFont(JToolTip tip) {
    }

    @Override
    public final void applyGraphicsFont(Graphics graphics) {
    }

  }

  /**
   * Stays the default until enableDesktopHints runs; the static block above does not read this
   * field, so declaring it after the block is harmless.
   */
  private static FontSet impl = new DesktopFonts();

  /**
   * Shared route for the apply helpers through whichever FontSet is active.
   */
  private static <C extends Component> C applyFont(final C component, final Font font) {
    return impl.applyFont(component, font);
  }

  public static Font getLightFont() {
    return impl.getLightFont();
  }

  public static Font getHeadingFont() {
    return impl.getHeadingFont();
  }

  public static Font getRegularFont() {
    return impl.getRegularFont();
  }

  public static Font getCaptionFont() {
    return impl.getCaptionFont();
  }

  public static Font getSmallFont() {
    return impl.getSmallFont();
  }

  public static void applyTooltipFont(JToolTip tip) {
    impl.applyTooltipFont(tip);
  }

  public static void applyGraphicsFont(Graphics graphics) {
    impl.applyGraphicsFont(graphics);
  }

  public static <C extends Component> C applyLight(C component) {
    return applyFont(component, lightFont);
  }

  public static <C extends Component> C applyLightSized(C component, int size) {
    // size is in points and is widened to float, so deriveFont changes the size rather than the
    // style; for example, applyLightSized(label, 14) applies the light face at 14pt.
    return applyFont(component, lightFont.deriveFont((float) size));
  }

  public static <C extends Component> C applyRegular(C component) {
    return applyFont(component, regularFont);
  }

  public static <C extends Component> C applyRegularSized(C component, int size) {
    return applyFont(component, regularFont.deriveFont((float) size));
  }

  /**
   * Reads fileName as a resource relative to this class's package, registers the parsed face with
   * the local graphics environment, and returns it at the label font's size. Any exception in
   * these steps is logged at debug level and replaced by the label font in defaultStyle.
   */
  private static Font loadFont(final String fileName, final int defaultStyle) {
    try {
      final InputStream stream = Fonts.class.getResourceAsStream(fileName);
      try {
        final Font font = Font.createFont(Font.TRUETYPE_FONT, stream);
        GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
        return font.deriveFont((float) labelFont.getSize());
      } finally {
        // Closed in finally, so the stream is released whether parsing and registration succeed or
        // throw.
        stream.close();
      }
    } catch (final Exception e) {
      LOG.debug("Unable to load font: " + fileName, e);
      // deriveFont with an int argument changes only the style, so the fallback keeps the label
      // font's size.
      return labelFont.deriveFont(defaultStyle);
    }
  }

}
