package app.editor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A date pattern of HTTP headers (English names, GMT); safe to share between threads. */
public final class HttpDateFormat {

  private final String pattern;

  private HttpDateFormat(final String pattern) {
    this.pattern = pattern;
  }

  public static HttpDateFormat of(final String pattern) {
    return new HttpDateFormat(pattern);
  }

  public String format(final Date date) {
    return create().format(date);
  }

  /** Reads a date; day and month names and the zone may be in any case. */
  public Date parse(final String text) throws ParseException {
    return create().parse(text);
  }

  /**
   * A new SimpleDateFormat each call, because one instance must not be shared across threads;
   * Locale.US keeps day and month names English.
   */
  private SimpleDateFormat create() {
    final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
    // GMT for both formatting and parsing, whatever the JVM's own zone.
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format;
  }
}
