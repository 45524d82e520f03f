package app.editor;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A width or height attribute value such as "120", "120px" or "50%", which merged cells add up. */
public final class SizeValue {
  private static final Pattern SIZE = Pattern.compile("([+-]?(?:\\d+\\.?\\d*|\\.\\d+))\\s*([a-zA-Z%]*)");

  private final float number;
  /** The unit as written ("" for none). */
  private final String unit;

  private SizeValue(final float number, final String unit) {
    this.number = number;
    this.unit = unit;
  }

  /** The size an attribute value gives; null when it is no number with an optional unit. */
  public static SizeValue of(final Object value) {
    final Matcher matcher = SIZE.matcher(value.toString().trim());
    return matcher.matches() ? new SizeValue(Float.parseFloat(matcher.group(1)), matcher.group(2)) : null;
  }

  /** This size plus another value, in this size's unit; null when the other is no size or has another unit. */
  public SizeValue combine(final Object other) {
    final SizeValue size = of(other);
    return size == null || !pixelsOrSame(unit).equals(pixelsOrSame(size.unit)) ? null
        : new SizeValue(number + size.number, unit);
  }

  /** A missing unit means pixels. */
  private static String pixelsOrSame(final String unit) {
    return unit.isEmpty() ? "px" : unit.toLowerCase(Locale.ENGLISH);
  }

  /** The attribute text, e.g. "240" or "75%"; whole numbers are written without a fraction. */
  @Override
  public String toString() {
    final String text = number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
    return text + unit;
  }
}
