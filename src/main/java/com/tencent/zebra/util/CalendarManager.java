/*
 * Scans a fixed table of memorial days, held in calendar order, and returns the first one on or
 * after the given date. After the last entry of the year it wraps to the first entry of the next
 * year.
 */
package com.tencent.zebra.util;

/**
 * The memorial days of the calendar year, for the anniversary watermark.
 */
public class CalendarManager {

    // month, day, name
    private static final Object[][] MEMORIAL_DAYS = {
            { 1, 1, "元旦" },
            { 2, 14, "情人节" },
            { 3, 8, "妇女节" },
            { 3, 12, "植树节" },
            { 4, 1, "愚人节" },
            { 5, 1, "劳动节" },
            { 5, 4, "青年节" },
            { 6, 1, "儿童节" },
            { 7, 1, "建党节" },
            { 8, 1, "建军节" },
            { 9, 10, "教师节" },
            { 10, 1, "国庆节" },
            { 12, 24, "平安夜" },
            { 12, 25, "圣诞节" },
    };

    /**
     * @param month 1..12
     * @return {name, "y-M-d"} of the first memorial day on or after the given date, or null if the
     *         date is not valid
     */
    public static String[] getNearestMemorialDay(int year, int month, int day) {
        // Only ranges are checked, not real month lengths: February 31 passes and yields the March
        // 8 entry.
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return null;
        }
        for (Object[] memorial : MEMORIAL_DAYS) {
            int m = (Integer) memorial[0];
            int d = (Integer) memorial[1];
            // Relies on the table being sorted by month and then day. An entry on the given day
            // itself counts, so March 8 returns March 8.
            if (m > month || (m == month && d >= day)) {
                // Month and day are not zero-padded: for year Y, month 5, day 2 the result is
                // "Y-5-4".
                return new String[] { (String) memorial[2], year + "-" + m + "-" + d };
            }
        }
        // After December 25 no entry matches, so December 26 wraps to the first entry in year + 1.
        Object[] first = MEMORIAL_DAYS[0];
        return new String[] { (String) first[2], (year + 1) + "-" + first[0] + "-" + first[1] };
    }
}
