package app.editor;

/** A CSS width read through {@link CssLength}, under the name the table width code uses. */
public final class CssWidth {
  private final CssLength length;

  private CssWidth(final CssLength length) {
    this.length = length;
  }

  /** Null for a null value or one that does not start with a number. */
  public static CssWidth of(final Object cssValue) {
    final CssLength length = CssLength.parse(cssValue);
    return length == null ? null : new CssWidth(length);
  }

  public boolean isPercent() {
    return length.isPercentage();
  }

  /** The width in pixels (other units count as pixels). */
  public float getPixels() {
    return length.getValue(0);
  }

  /** The part of total a percentage stands for: 25% of 1.0 gives 0.25. */
  public float getFraction(final float total) {
    return length.getValue(total);
  }
}
