package au.com.ixmelix.android.activity.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import au.com.ixmelix.android.activity.domain.DatePeriod;

/**
 * Date arithmetic, date formatting and conversions between milliseconds and time units.
 */
public final class DateUtils {

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    private DateUtils() {
    }

    /**
     * @return today at 00:00:00.000.
     */
    public static Date today() {
        return removeTimePortion(new Date());
    }

    /**
     * @return the same day at 00:00:00.000.
     */
    public static Date removeTimePortion(Date date) {
        // Calendar.getInstance uses the default time zone, so midnight and "same day" are those of
        // the device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Adds calendar days, keeping the time of day; negative values go back.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * @return true when the date lies from start to end, both included.
     */
    public static boolean between(Date date, Date start, Date end) {
        return !date.before(start) && !date.after(end);
    }

    /**
     * @return true when both dates fall on the same calendar day.
     */
    public static boolean isSameDate(Date date, Date otherDate) {
        return removeTimePortion(date).equals(removeTimePortion(otherDate));
    }

    /**
     * @return the week holding the date, from Monday 00:00:00.000 to Sunday 23:59:59.999.
     */
    public static DatePeriod getCurrentWeekPeriod(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(removeTimePortion(date));
        // Calendar counts Sunday=1 to Saturday=7; this gives the days since Monday.
        int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Sunday gives (1 + 5) % 7 = 6 days back and Monday gives (2 + 5) % 7 = 0. The locale's
        // first day of the week is ignored.
        Date start = addDays(calendar.getTime(), -daysSinceMonday);
        // This is one millisecond before the next Monday's midnight, so between() with inclusive
        // ends leaves that Monday out. Adding calendar days rather than 7 × 24 h keeps midnight
        // across a daylight saving change.
        Date end = new Date(addDays(start, 7).getTime() - 1);
        return new DatePeriod(start, end);
    }

    public static String convertFromDateToString(Date date) {
        return convertFromDateToString(date, "dd/MM/yyyy HH:mm:ss");
    }

    public static String convertFromDateToString(Date date, String pattern) {
        // A new formatter is made per call, so no SimpleDateFormat, which is not thread-safe, is
        // shared. The default locale and time zone apply.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * @return today's date as yyyyMMdd, safe to use in a file name.
     */
    public static String getTodayFileNameDateFormat() {
        return convertFromDateToString(today(), "yyyyMMdd");
    }

    /**
     * @return the earliest date there is, so that every stored date is after it.
     */
    public static Date startOfTime() {
        return new Date(Long.MIN_VALUE);
    }

    /**
     * @return the latest date there is, so that every stored date is before it.
     */
    public static Date endOfTime() {
        return new Date(Long.MAX_VALUE);
    }

    /**
     * @return the whole number of days, rounded, so a day that daylight saving makes 23 or 25
     * hours long still counts as one.
     */
    public static Double getDays(Long millis) {
        // A 23-hour day is 82,800,000 ms, or 0.958 days, which rounds to 1.0. A null argument
        // throws NullPointerException.
        return (double) Math.round((double) millis / MILLIS_PER_DAY);
    }

    public static Double getHours(Long millis) {
        // Not rounded: 5,400,000 ms gives 1.5.
        return (double) millis / MILLIS_PER_HOUR;
    }

    public static Double getMinutes(Long millis) {
        return (double) millis / MILLIS_PER_MINUTE;
    }

    public static Double getSeconds(Long millis) {
        return (double) millis / MILLIS_PER_SECOND;
    }

    public static long getTimeMillisFromHours(Integer hours) {
        // The Integer is widened to long before multiplying, so 1,000 hours gives 3,600,000,000
        // without int overflow.
        return hours * MILLIS_PER_HOUR;
    }

    public static long getTimeMillisFromMinutes(Integer minutes) {
        return minutes * MILLIS_PER_MINUTE;
    }

    public static long getTimeMillisFromSeconds(Integer seconds) {
        return seconds * MILLIS_PER_SECOND;
    }

    /**
     * @return the duration as h:mm:ss, for example 3,725,000 ms gives "1:02:05".
     */
    public static String getDuration(Long millis) {
        return getDuration(millis, true);
    }

    /**
     * @param showZero when false, a zero duration gives an empty string instead of "0:00:00".
     * @return the duration as h:mm:ss.
     */
    public static String getDuration(Long millis, boolean showZero) {
        if (millis == 0 && !showZero) {
            return "";
        }
        // Leftover milliseconds are dropped, so 1,999 ms gives "0:00:01". Hours do not wrap at 24,
        // so 90,000,000 ms gives "25:00:00".
        long totalSeconds = millis / MILLIS_PER_SECOND;
        return String.format("%d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
    }
}
