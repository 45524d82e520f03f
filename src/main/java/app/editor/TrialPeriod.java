package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.registry.Registry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The 30-day trial of an unlicensed host, counted from the first day the editor ran there. */
public final class TrialPeriod {
  public static final int DAYS = 30;

  private TrialPeriod() {
  }

  /** Days left of the trial, never below 0; the first call for a host records its start day. */
  public static int daysRemaining(final String host) {
    final Registry registry = EditorContext.getRegistry();
    final String key = TrialKeys.prefix() + host;
    // A fixed pattern and English locale, so the stored day reads back the same way on every
    // machine.
    final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    final Calendar today = Calendar.getInstance();
    final Calendar start = Calendar.getInstance();
    final String recorded = registry.getProperty(key);
    try {
      // An empty entry means no trial is recorded for this host: today is stored, start stays
      // today, and the full 30 days are left.
      if (recorded.isEmpty()) {
        registry.addProperty(key, format.format(today.getTime()));
      } else {
        start.setTime(format.parse(recorded));
      }
    } catch (ParseException e) {
      // An unreadable start day counts as a trial that has run out.
      return 0;
    }
    // Counted in whole days. A trial started today gives 30. One started 31 days ago gives max(0,
    // 30 - 31) = 0.
    return Math.max(0, DAYS - (DateUtil.toDayNumber(today) - DateUtil.toDayNumber(start)));
  }
}
