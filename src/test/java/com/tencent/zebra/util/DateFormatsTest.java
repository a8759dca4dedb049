/*
 * Fixes the patterns of DateUtils' shared formatters and its date arithmetic: parsing and
 * reformatting one EXIF-style timestamp, week and month names, zero padding, signed whole-day
 * counts to a date string, year-month-day differences, and same-day checks. date() parses with the
 * year-month-day format that the other checks compare against. A plain Application is configured
 * so the app's own startup does not run.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

/** The date formats and date sums behind the watermark's time keys and photo dates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateFormatsTest {

    /**
     * Parses a "yyyy-MM-dd" style string with the shared year-month-day formatter, giving midnight
     * of that day.
     */
    private static Date date(String yyyyMMdd) throws Exception {
        return DateUtils.DATE_YYMMDD_FORMAT.parse(yyyyMMdd);
    }

    @Test
    public void photoExifDateAndServerTimesParse() throws Exception {
        Date exif = DateUtils.DATE_YYMMDD_HHMMSS_FORMAT.parse("2014:01:05 18:30:02");
        assertEquals("2014-01-05 18:30:02", DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.format(exif));
        assertEquals("2014.01.05", DateUtils.DATE_YY_DOT_MM_DOT_DD_FORMAT.format(exif));
        assertEquals("18:30:02", DateUtils.DATE_HHMMSS_FORMAT.format(exif));
        // 18:30 in 12-hour form is "06:30 PM", with a two-digit hour.
        assertEquals("06:30 PM", DateUtils.DATE_12_HOUR_AND_MIN_FORMAT.format(exif));
        // Month and day are not padded, so January 5 gives "1.5".
        assertEquals("1.5", DateUtils.DATE_M_D_FORMAT.format(exif));
        // the date key is split on "-" into year, month and day
        assertArrayEquals(new String[] {"2014", "01", "05"}, DateUtils.DATE_YYMMDD_FORMAT.format(exif).split("-"));
    }

    @Test
    public void weekAndMonthNames() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date("2014-01-05"));
        assertEquals("Sunday", DateUtils.getWeek(cal, false));
        assertEquals("Jan", DateUtils.getMonth(cal, true));
        assertEquals("05", DateUtils.toTwoChars(5));
        assertEquals("12", DateUtils.toTwoChars(12));
    }

    @Test
    public void memorialDayCountsWholeDays() throws Exception {
        Date now = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.parse("2014-03-02 23:59:00");
        // The time of day is ignored: with the clock at 23:59, the day before is -1, the same day
        // is 0, and April 1 is 30, since March has 31 days.
        assertEquals(-1, DateUtils.getDaysBetween(now, "2014-03-01"));
        assertEquals(0, DateUtils.getDaysBetween(now, "2014-03-02"));
        assertEquals(30, DateUtils.getDaysBetween(now, "2014-04-01"));
        // Counting back from 2013-03-02 to 2012-03-01 covers February 29, 2012, which gives -366.
        assertEquals(-366, DateUtils.getDaysBetween(date("2013-03-02"), "2012-03-01"));
    }

    @Test
    public void ageBorrowsMonthsAndYears() throws Exception {
        // From 2012-01-31 to 2013-03-01, day 1 minus 31 borrows a month, leaving 1 year, 1 month
        // and 1 day.
        assertArrayEquals(new int[] {1, 1, 1}, DateUtils.getDateDiff(date("2012-01-31"), date("2013-03-01")));
        // From 2013-01-02 to 2014-01-01 the day borrows a month (1 - 2 + 31 = 30) and the month
        // borrows a year, giving 0, 11 and 30.
        assertArrayEquals(new int[] {0, 11, 30}, DateUtils.getDateDiff(date("2013-01-02"), date("2014-01-01")));
        assertTrue(DateUtils.isSameDay(DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.parse("2014-01-05 00:00:01"), date("2014-01-05")));
        assertFalse(DateUtils.isSameDay(date("2014-01-05"), date("2015-01-05")));
    }
}
