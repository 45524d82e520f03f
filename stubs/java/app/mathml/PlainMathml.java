package app.mathml;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for a MathML rendering library (the editor's equation images). The served one,
 * JEuclid 3.1.9, does not run on Java 17 without patching the java.xml module, so this plain
 * renderer draws presentation MathML itself: rows of tokens (mi, mn, mo, mtext), fractions,
 * square roots, sub- and superscripts, fenced groups and tables; other elements as rows.
 */
public final class PlainMathml {
  private final String family;
  private float descent;

  public PlainMathml(final String fontFamily) {
    this.family = fontFamily == null ? Font.SERIF : fontFamily;
  }

  /**
   * The markup drawn at the size (in pixels), black on transparent.
   * @throws IllegalArgumentException when the markup is not XML
   */
  public BufferedImage render(final String mathml, final float size) {
    final Element root;
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      final javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
      root = builder.parse(new InputSource(new StringReader(mathml))).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalArgumentException("Not MathML: " + e.getMessage(), e);
    }
    final Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    final Box box = layout(root, size, probe);
    probe.dispose();
    final int pad = 2;
    final BufferedImage image = new BufferedImage(Math.max(1, (int) Math.ceil(box.width) + 2 * pad),
        Math.max(1, (int) Math.ceil(box.ascent + box.descent) + 2 * pad), BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor(java.awt.Color.BLACK);
    box.draw(g, pad, pad + box.ascent);
    g.dispose();
    descent = box.descent + pad;
    return image;
  }

  /** How far the last image reaches below its baseline, in pixels. */
  public float getDescent() {
    return descent;
  }

  private Box layout(final Element e, final float size, final Graphics2D g) {
    final String name = e.getLocalName() == null ? e.getNodeName() : e.getLocalName();
    final List<Box> kids = new ArrayList<Box>();
    final List<Element> elements = children(e);
    if ("mi".equals(name) || "mn".equals(name) || "mo".equals(name) || "mtext".equals(name) || "ms".equals(name)) {
      final String text = e.getTextContent().trim();
      final int style = "mi".equals(name) && text.length() == 1 ? Font.ITALIC : Font.PLAIN;
      final float gap = "mo".equals(name) ? size * 0.2f : 0;
      return new Text(text, new Font(family, style, 1).deriveFont(size), gap, g);
    }
    final float small = Math.max(6, size * 0.7f);
    if ("mfrac".equals(name) && elements.size() == 2) {
      return new Fraction(layout(elements.get(0), size * 0.9f, g), layout(elements.get(1), size * 0.9f, g), size);
    }
    if ("msqrt".equals(name) || "mroot".equals(name)) {
      final Box body = "mroot".equals(name) && !elements.isEmpty() ? layout(elements.get(0), size, g) : row(elements, size, g);
      return new Root(body, size);
    }
    if (("msup".equals(name) || "msub".equals(name) || "msubsup".equals(name)) && elements.size() >= 2) {
      final Box base = layout(elements.get(0), size, g);
      final Box first = layout(elements.get(1), small, g);
      final Box second = elements.size() > 2 ? layout(elements.get(2), small, g) : null;
      return "msup".equals(name) ? new Scripts(base, null, first, size) : new Scripts(base, first, second, size);
    }
    if ("mfenced".equals(name)) {
      kids.add(new Text(e.hasAttribute("open") ? e.getAttribute("open") : "(", new Font(family, Font.PLAIN, 1).deriveFont(size), 0, g));
      kids.add(row(elements, size, g));
      kids.add(new Text(e.hasAttribute("close") ? e.getAttribute("close") : ")", new Font(family, Font.PLAIN, 1).deriveFont(size), 0, g));
      return new Row(kids);
    }
    if ("mtable".equals(name)) {
      return table(elements, size, g);
    }
    return row(elements, size, g);
  }

  private Box row(final List<Element> elements, final float size, final Graphics2D g) {
    final List<Box> kids = new ArrayList<Box>();
    for (final Element child : elements) {
      kids.add(layout(child, size, g));
    }
    return new Row(kids);
  }

  /** Rows stacked, cells laid out in columns as wide as their widest cell. */
  private Box table(final List<Element> rows, final float size, final Graphics2D g) {
    final List<List<Box>> cells = new ArrayList<List<Box>>();
    final List<Float> widths = new ArrayList<Float>();
    for (final Element tr : rows) {
      final List<Box> line = new ArrayList<Box>();
      for (final Element td : children(tr)) {
        final Box cell = layout(td, size, g);
        if (widths.size() <= line.size()) {
          widths.add(0f);
        }
        widths.set(line.size(), Math.max(widths.get(line.size()), cell.width + size * 0.6f));
        line.add(cell);
      }
      cells.add(line);
    }
    final List<Box> lines = new ArrayList<Box>();
    for (final List<Box> line : cells) {
      final List<Box> padded = new ArrayList<Box>();
      for (int i = 0; i < line.size(); i++) {
        padded.add(new Padded(line.get(i), widths.get(i)));
      }
      lines.add(new Row(padded));
    }
    return new Stack(lines);
  }

  private static List<Element> children(final Element e) {
    final List<Element> list = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        list.add((Element) n);
      }
    }
    return list;
  }

  /** A laid out piece: its width and its extent above and below the baseline. */
  private abstract static class Box {
    float width;
    float ascent;
    float descent;

    abstract void draw(Graphics2D g, float x, float baseline);
  }

  private static final class Text extends Box {
    private final String text;
    private final Font font;
    private final float gap;

    Text(final String text, final Font font, final float gap, final Graphics2D g) {
      this.text = text;
      this.font = font;
      this.gap = gap;
      final FontMetrics metrics = g.getFontMetrics(font);
      width = metrics.stringWidth(text) + 2 * gap;
      ascent = metrics.getAscent() * 0.8f;
      descent = metrics.getDescent();
    }

    @Override
    void draw(final Graphics2D g, final float x, final float baseline) {
      g.setFont(font);
      g.drawString(text, x + gap, baseline);
    }
  }

  private static final class Row extends Box {
    private final List<Box> kids;

    Row(final List<Box> kids) {
      this.kids = kids;
      for (final Box kid : kids) {
        width += kid.width;
        ascent = Math.max(ascent, kid.ascent);
        descent = Math.max(descent, kid.descent);
      }
    }

    @Override
    void draw(final Graphics2D g, final float x, final float baseline) {
      float at = x;
      for (final Box kid : kids) {
        kid.draw(g, at, baseline);
        at += kid.width;
      }
    }
  }

  private static final class Padded extends Box {
    private final Box inner;

    Padded(final Box inner, final float width) {
      this.inner = inner;
      this.width = width;
      ascent = inner.ascent;
      descent = inner.descent;
    }

    @Override
    void draw(final Graphics2D g, final float x, final float baseline) {
      inner.draw(g, x + (width - inner.width) / 2, baseline);
    }
  }

  private static final class Stack extends Box {
    private final List<Box> lines;

    Stack(final List<Box> lines) {
      this.lines = lines;
      float height = 0;
      for (final Box line : lines) {
        width = Math.max(width, line.width);
        height += line.ascent + line.descent;
      }
      ascent = height / 2;
      descent = height - ascent;
    }

    @Override
    void draw(final Graphics2D g, final float x, final float baseline) {
      float top = baseline - ascent;
      for (final Box line : lines) {
        line.draw(g, x, top + line.ascent);
        top += line.ascent + line.descent;
      }
    }
  }

  private static final class Fraction extends Box {
    private final Box top;
    private final Box bottom;
    private final float axis;

    Fraction(final Box top, final Box bottom, final float size) {
      this.top = top;
      this.bottom = bottom;
      axis = size * 0.3f;
      width = Math.max(top.width, bottom.width) + size * 0.3f;
      ascent = axis + top.ascent + top.descent + 2;
      descent = bottom.ascent + bottom.descent + 2 - axis;
    }

    @Override
    void draw(final Graphics2D g, final float x, final float baseline) {
      final float line = baseline - axis;
      top.draw(g, x + (width - top.width) / 2, line - 2 - top.descent);
      bottom.draw(g, x + (width - bottom.width) / 2, line + 2 + bottom.ascent);
      g.setStroke(new BasicStroke(1));
      g.drawLine((int) x + 1, (int) line, (int) (x + width) - 1, (int) line);
    }
  }

  private static final class Root extends Box {
    private final Box body;
    private final float sign;

    Root(final Box body, final float size) {
      this.body = body;
      sign = size * 0.6f;
      width = body.width + sign + 2;
      ascent = body.ascent + 3;
      descent = body.descent;
    }

    @Override
    void draw(final Graphics2D g, final float x, final float baseline) {
      final float top = baseline - ascent + 1;
      final float bottom = baseline + descent;
      g.setStroke(new BasicStroke(1));
      g.drawLine((int) x, (int) (bottom - (ascent + descent) / 3), (int) (x + sign / 3), (int) bottom);
      g.drawLine((int) (x + sign / 3), (int) bottom, (int) (x + sign - 1), (int) top);
      g.drawLine((int) (x + sign - 1), (int) top, (int) (x + width), (int) top);
      body.draw(g, x + sign + 1, baseline);
    }
  }

  private static final class Scripts extends Box {
    private final Box base;
    private final Box sub;
    private final Box sup;
    private final float shift;

    Scripts(final Box base, final Box sub, final Box sup, final float size) {
      this.base = base;
      this.sub = sub;
      this.sup = sup;
      shift = size * 0.4f;
      width = base.width + Math.max(sub == null ? 0 : sub.width, sup == null ? 0 : sup.width) + 1;
      ascent = Math.max(base.ascent, sup == null ? 0 : shift + sup.ascent);
      descent = Math.max(base.descent, sub == null ? 0 : shift / 2 + sub.descent);
    }

    @Override
    void draw(final Graphics2D g, final float x, final float baseline) {
      base.draw(g, x, baseline);
      if (sup != null) {
        sup.draw(g, x + base.width + 1, baseline - shift);
      }
      if (sub != null) {
        sub.draw(g, x + base.width + 1, baseline + shift / 2);
      }
    }
  }
}
