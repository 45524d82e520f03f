package app.mathml;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Stand-in for a MathML rendering library (the editor's equation images): it draws the formula's
 * text in one row, black on transparent, and lays out nothing else.
 */
public final class PlainMathml {
  private final String family;
  private float descent;

  public PlainMathml(final String fontFamily) {
    this.family = fontFamily == null ? Font.SERIF : fontFamily;
  }

  /**
   * The markup's text drawn at the size (in pixels).
   * @throws IllegalArgumentException when the markup is not XML
   */
  public BufferedImage render(final String mathml, final float size) {
    final String text;
    try {
      text = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(mathml))).getDocumentElement().getTextContent().trim();
    } catch (Exception e) {
      throw new IllegalArgumentException("Not MathML: " + e.getMessage(), e);
    }
    final Font font = new Font(family, Font.PLAIN, 1).deriveFont(size);
    final Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    final FontMetrics metrics = probe.getFontMetrics(font);
    probe.dispose();
    final BufferedImage image = new BufferedImage(Math.max(1, metrics.stringWidth(text)), metrics.getHeight(),
        BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = image.createGraphics();
    g.setFont(font);
    g.setColor(java.awt.Color.BLACK);
    g.drawString(text, 0, metrics.getAscent());
    g.dispose();
    descent = metrics.getDescent();
    return image;
  }

  /** How far the last image reaches below its baseline, in pixels. */
  public float getDescent() {
    return descent;
  }
}
