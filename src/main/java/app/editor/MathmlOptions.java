package app.editor;

import com.lorvoria.editlive.java2.config.EditorConfig;

/** The size equations are drawn at, from the config (mediaSettings.mathml pointSize and dpi). */
public final class MathmlOptions {
  public final int pointSize;
  public final int dpi;

  public MathmlOptions(final EditorConfig config) {
    // Without a config, 12 points at 96 dpi.
    this.pointSize = config == null ? 12 : config.getMathmlPointSize();
    this.dpi = config == null ? 96 : config.getMathmlDpi();
  }

  /** The font size in pixels: points at the dpi (72 points an inch). */
  public float pixelSize() {
    // 12 points at 96 dpi give 12 * 96 / 72 = 16 pixels. The product is formed in int before the
    // float division.
    return pointSize * dpi / 72f;
  }
}
