/*
 * Holds shared SimpleDateFormat patterns and works out times of day, English names and whole-day
 * differences with Calendar in the device's default time zone. Sunrise and sunset come from
 * strings in GlobalConfig, parsed to minutes after midnight with fixed fallbacks, and isDayOrNight
 * compares the current minute against them. Day counts go through startOfDay, which shifts each
 * local midnight by its zone and DST offsets. A difference of two such values then divides evenly
 * by a day's milliseconds.
 */
package com.tencent.zebra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式与日期计算。
 */
public final class DateUtils {
    public static final SimpleDateFormat DATE_YYMMDD_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** EXIF DateTime, as written by cameras. */
    public static final SimpleDateFormat DATE_YYMMDD_HHMMSS_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DATE_YY_MM_DD_HHMMSS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DATE_12_HOUR_AND_MIN_FORMAT = new SimpleDateFormat("hh:mm a", Locale.US);
    public static final SimpleDateFormat DATE_HHMMSS_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DATE_M_D_FORMAT = new SimpleDateFormat("M.d", Locale.US);
    public static final SimpleDateFormat DATE_YY_DOT_MM_DOT_DD_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1.
     */
    private static final String[] WEEKS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
    /**
     * Indexed directly by Calendar.MONTH, which is 0 for January.
     */
    private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December" };

    /** Without a stored sunrise/sunset, day runs from 6:00 to 18:00. */
    private static final long DEFAULT_SUNRISE_MINS = 6 * 60;
    private static final long DEFAULT_SUNSET_MINS = 18 * 60;

    /**
     * 86,400,000 ms. Day differences divide by it as a double and round the result.
     */
    private static final long DAY_MS = 24L * 3600L * 1000L;

    private DateUtils() {
    }

    /** Milliseconds since start. */
    public static long calcTimeCost(long start) {
        return System.currentTimeMillis() - start;
    }

    /** Minutes after midnight of the last known sunrise ("HH:mm" in GlobalConfig). */
    public static long getSunrizeMins() {
        return toMinutes(GlobalConfig.getLastSunriseTime(), DEFAULT_SUNRISE_MINS);
    }

    public static long getSunsetMins() {
        return toMinutes(GlobalConfig.getLastSunsetTime(), DEFAULT_SUNSET_MINS);
    }

    private static long toMinutes(String hhmm, long defaultMins) {
        if (hhmm == null) {
            return defaultMins;
        }
        // "6:45" gives 6 * 60 + 45 = 405. A missing colon makes parts[1] throw, and that falls
        // back to the default, as does any non-number.
        String[] parts = hhmm.trim().split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60L + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return defaultMins;
        }
    }

    /** True by day: now lies between sunrise and sunset, both included. */
    public static boolean isDayOrNight() {
        Calendar cal = Calendar.getInstance();
        long now = cal.get(Calendar.HOUR_OF_DAY) * 60L + cal.get(Calendar.MINUTE);
        // With the default times, 18:00 exactly still counts as day and 18:01 as night.
        return now >= getSunrizeMins() && now <= getSunsetMins();
    }

    /** 5 gives "05". */
    public static String toTwoChars(int value) {
        // Negative values are not padded: -5 stays "-5"; 12 stays "12".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /** The English day of the week, "Monday", or "Mon" when abbr. */
    public static String getWeek(Calendar cal, boolean abbr) {
        String name = WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];
        // The abbreviation is the first three letters of the English name, e.g. "Wed".
        return abbr ? name.substring(0, 3) : name;
    }

    /** The English month, "January", or "Jan" when abbr. */
    public static String getMonth(Calendar cal, boolean abbr) {
        String name = MONTHS[cal.get(Calendar.MONTH)];
        return abbr ? name.substring(0, 3) : name;
    }

    /**
     * Whole calendar days from the day of now to the day date (DATE_YYMMDD_FORMAT): positive when
     * date lies after it (days still to come), negative when it has passed.
     */
    public static int getDaysBetween(Date now, String date) throws ParseException {
        Date from = DATE_YYMMDD_FORMAT.parse(date);
        // Both sides are taken to midnight first, so the time of day doesn't matter: 23:00 today
        // to tomorrow gives 1, yesterday gives -1. An unparsable date throws ParseException.
        return (int) Math.round((startOfDay(from) - startOfDay(now)) / (double) DAY_MS);
    }

    private static long startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // With a zone of +8 h, local midnight is 16:00 UTC of the day before; adding 8 h gives
        // that calendar date at 00:00 UTC, a whole multiple of DAY_MS.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Midnight in UTC terms, so a daylight-saving shift doesn't cut a day short.
        return cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
    }

    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // Compares year and day of year in the default zone, so two instants minutes apart across
        // midnight are different days.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * {years, months, days} from the earlier date to the later one, as a person's age is told:
     * 2012-01-31 to 2013-03-01 is 1 year, 1 month, 1 day.
     */
    public static int[] getDateDiff(Date from, Date to) {
        // Orders the two dates so the result is never negative, whichever one is passed first.
        Date a = from.after(to) ? to : from;
        Date b = from.after(to) ? from : to;
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // Month difference from calendar fields only, ignoring days. For the example above, 1 * 12
        // + 2 - 0 = 14.
        int months = (cb.get(Calendar.YEAR) - ca.get(Calendar.YEAR)) * 12
                + cb.get(Calendar.MONTH) - ca.get(Calendar.MONTH);
        Calendar mark = (Calendar) ca.clone();
        mark.add(Calendar.MONTH, months);
        // Calendar clamps to the month's last day when adding months. January 31 plus 14 months is
        // March 31, past the later date, so one month is taken back.
        if (startOfDay(mark.getTime()) > startOfDay(b)) {
            months--;
            mark = (Calendar) ca.clone();
            // January 31 plus 13 months clamps to February 28, which leaves the 1 day counted
            // below.
            mark.add(Calendar.MONTH, months);
        }
        int days = (int) Math.round((startOfDay(b) - startOfDay(mark.getTime())) / (double) DAY_MS);
        // Splits the months into years and months: 13 gives 1 and 1.
        return new int[] { months / 12, months % 12, days };
    }
}
