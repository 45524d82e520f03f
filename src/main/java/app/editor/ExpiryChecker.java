package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class for handling expiry logic.
 */
public class ExpiryChecker {

  private final static Log log = LogFactory.getLog(ExpiryChecker.class);

  // Now and the expiry date:
  private final Calendar now = Calendar.getInstance();
  /**
   * Both calendars are set at construction and now never advances, so isExpired compares against
   * the moment this checker was made.
   */
  private final Calendar expiry = Calendar.getInstance();

  /**
   * Constructor.
   *
   * @param expiryText text ending with the expiry date
   */
  public ExpiryChecker(final String expiryText) {
    // The last eight characters hold the date as yyyyMMdd.
    try {
      // Reads the last eight characters as yyyyMMdd. A text shorter than eight characters, or one
      // with non-digits, throws, and the exception is caught below.
      final int year = Integer.parseInt(expiryText.substring(expiryText.length() - 8, expiryText.length() - 4));
      final int month = Integer.parseInt(expiryText.substring(expiryText.length() - 4, expiryText.length() - 2));
      final int date = Integer.parseInt(expiryText.substring(expiryText.length() - 2, expiryText.length()));
      // Month number is zero based.
      expiry.set(year, month - 1, date);
    }
    catch (Exception e) {
      // Leave as today's date.
      log.warn("Unable to parse expiry date from timed license domain " +
        expiryText, e);
    }
  }

  /**
   * @return whether the expiry date is in the past.
   */
  public final boolean isExpired() {
    final DateFormat format = DateFormat.getDateInstance(
      DateFormat.LONG, Locale.US);
    log.debug("Now: " + format.format(now.getTime()));
    log.debug("Expire: " + format.format(expiry.getTime()));
    // Expiry keeps its own time of day, taken just after now. So the expiry day itself is not yet
    // expired, and an unparsed date never is.
    return now.after(expiry);
  }

  /**
   * @return the number of days remaining until the expiry date is reached.
   */
  public final int daysRemaining() {
    final int today = DateUtil.toDayNumber(now);
    final int later = DateUtil.toDayNumber(expiry);
    // Expiry day number minus today's, so a past expiry date gives a negative count.
    return later - today;
  }

}
