package app.editor;

import java.awt.Container;
import java.awt.Image;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.mathml.PlainMathml;

/** Draws MathML markup into an image through the renderer, and keeps where its baseline fell. */
public final class MathmlRenderer {
  private static final Log log = LogFactory.getLog(MathmlRenderer.class);
  private final PlainMathml engine;
  /**
   * Shared state: the descent of the last successful render. A failed render leaves the previous
   * value.
   */
  private float baselineOffset;

  public MathmlRenderer(final PlainMathml engine) {
    this.engine = engine;
  }

  /** The image of the markup; null when there is no renderer or the markup cannot be drawn. */
  public Image render(final String source, final Container container, final MathmlOptions options) {
    if (engine == null) {
      return null;
    }
    try {
      final Image image = engine.render(source, options.pixelSize());
      // Read right after render, since the descent belongs to the image just drawn.
      baselineOffset = engine.getDescent();
      return image;
    } catch (IllegalArgumentException e) {
      log.warn("Unable to render MathML.", e);
      return null;
    }
  }

  /** How far the last image reaches below its baseline, in pixels. */
  public float getBaselineOffset() {
    return baselineOffset;
  }
}
