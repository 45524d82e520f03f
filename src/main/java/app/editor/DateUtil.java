package app.editor;

import java.time.LocalDate;
import java.util.Calendar;

/** Day arithmetic on calendars. */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * The calendar's date, in its own time zone, as a count of days since 1970-01-01, so the
     * difference of two day numbers is the number of days between them.
     */
    public static int toDayNumber(final Calendar calendar) {
        return (int) LocalDate.of(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        ).toEpochDay();
    }
}
