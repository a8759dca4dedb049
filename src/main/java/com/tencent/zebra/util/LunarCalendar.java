/*
 * Converts Gregorian dates into Chinese lunar month-and-day strings, picks solar-term names, and
 * maps lunar days to moon-phase labels. Each conversion first counts days so that Y=1900, M=0,
 * D=31 gives offset 1. It then walks CalendarData year by year, subtracting 29 or 30 days per
 * month as each entry's bits dictate, until the remainder fits inside a month; the year index,
 * month position and remainder become the lunar year, month and day. toLunarDate fills instance
 * fields that getLunarDateString() formats, while the static getLunarDateString(String) and
 * getMoonPhase repeat the same walk inline. Solar terms come either from a minute-offset
 * calculation or from a JSON table cached by getLunarTermMap.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ibg.camera.R;
import com.tencent.watermark.WatermarkXMlSpecialKeyAndValue;
import com.tencent.zebra.util.json.JsonArray;
import com.tencent.zebra.util.json.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 中国的农历计算
 */
public class LunarCalendar {

    private static final String TAG = "LunarCalendar";
    /**
     * Static and written by toLunarDate, getLunarDateString(String) and getMoonPhase, so every
     * instance and thread shares the last parsed date.
     */
    private static Date TheDate = null;
    /**
     * Index d-1 gives the character for digit d from 1 to 10, so index 9 is the character for ten.
     */
    private static String numString = "一二三四五六七八九十";
    /**
     * Index m-1 names lunar month m from 1 to 12; an extra month reuses the name of the month it
     * follows.
     */
    private static String monString = "正二三四五六七八九十冬腊";
    /**
     * Indexed by lunar years since 1900. The code reads it as follows: an entry below 4095 has 12
     * months in bits 11..0, otherwise 13 months in bits 12..0, with the highest bit being the
     * first month. A set bit means 30 days and a clear bit means 29. The entry divided by 65536
     * gives the month that the extra month follows.
     */
    private static long[] CalendarData = { 526701, 1198, 2647, 330317, 3366, 3477, 265557, 1386, 2477, 133469, 1198, 398491, 2637, 3365, 334501, 2900,
        3434, 135898, 2395, 461111, 1175, 2635, 333387, 1701, 1748, 267701, 694, 2391, 133423, 1175, 396438, 3402, 3749, 331113, 1453, 694, 201326,
        2350, 465197, 3221, 3402, 400202, 2901, 1386, 267611, 605, 2349, 137515, 2709, 464533, 1738, 2901, 330421, 1242, 2653, 199255, 1325,
        529706, 3733, 1706, 398762, 2741, 1206, 267438, 2647, 1318, 204070, 3477, 461653, 1386, 2413, 330077, 1197, 2637, 268877, 3365, 531109,
        2900, 2906, 398042, 2395, 1179, 267415, 2635, 661067, 1701, 1748, 398772, 2742, 2391, 330031, 1175, 1611, 200010, 3749, 527717, 1372,
        2742, 332397, 2350, 3222, 268949, 3402, 3493, 133973, 1386, 464219, 605, 2349, 334123, 2709, 2890, 267946, 2773, 592565, 1210, 2651,
    395863, 1323, 2707, 265877, 1706, 2773, 133557, 1206, 398510, 2638, 3366, 335142, 3411, 1450, 200042, 2413, 461149, 1197, 2637, 399947,
    3365, 3410, 334676, 2906, 1389, 133467, 1179, 464023, 2635, 2725, 333477, 1746, 2778 };
    /**
     * Days before each zero-based month in a common year, e.g. madd[2] = 31 + 28 = 59; the leap
     * day is added separately by the callers.
     */
    private static int[] madd = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

    // 二十四节气 - 中文名称
    public static String[] lunarTerm = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
        "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

    // 二十四节气计算表(分钟偏移)
    static int[] termInfo = new int[] { 0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149, 195551, 218072, 240693, 263343, 285989,
        308563, 331033, 353350, 375494, 397447, 419210, 440795, 462224, 483532, 504758, };
    /**
     * Filled once by getLunarTermMap, keyed by yyyyMMdd strings, and then returned on every later
     * call.
     */
    private static Map<String, String> lunarTermMap = new HashMap<String, String>();

    /**
     * Results of toLunarDate: cMonth is 1..12, or negative for an extra month; cDay is the day
     * within that month.
     */
    private int cYear;
    private int cMonth;
    private int cDay;
    private int cHour;
    private String tgString = "甲乙丙丁戊己庚辛壬癸";
    private String dzString = "子丑寅卯辰巳午未申酉戌亥";
    private String weekString = "日一二三四五六";
    private String sx = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    /**
     * toLunarDate only accepts strings in this pattern; anything else throws ParseException.
     */
    private SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Returns bit n of m as 0 or 1, e.g. GetBit(5, 2) = 1 because 5 is binary 101.
     */
    private static int GetBit(long m, int n) {
        return (int) ((m >> n) & 1);
    }

    public void toLunarDate(String date) throws ParseException {
        TheDate = chineseDateFormat.parse(date);
        int i, j = 0, temp = 0, leap = 0;
        // Date.getYear counts years since 1900, so values below 1900 are shifted up to the full
        // year.
        int year = TheDate.getYear();
        if (year < 1900) {
            year += 1900;
        }
        int Y = year;
        int M = TheDate.getMonth();
        int D = TheDate.getDate();
        // countLeapYears excludes Y itself. Example: Y=2000, M=2, D=1 gives 36500 + 24 + 59 + 1 -
        // 30 = 36554, and the leap-day check below makes it 36555.
        int offset = (Y - 1900) * 365 + countLeapYears(1900, Y) + madd[M] + D - 30;
        if (isLeapYear(Y) && (M > 1)) {
            ++offset;
        }
        // The loop has no bound: an offset past the table's end runs i beyond CalendarData and
        // throws ArrayIndexOutOfBoundsException.
        for (i = 0; ; i++) {
            if (CalendarData[i] < 4095) {
                temp = 11;
            } else {
                temp = 12;
            }
            // Bits are walked from the highest down, so the first lunar month is read first; each
            // month either contains the remaining offset or is subtracted from it.
            for (j = temp; j >= 0; j--) {
                if (offset <= (29 + GetBit(CalendarData[i], j))) {
                    leap = 1;
                    break;
                } else {
                    offset = offset - 29 - GetBit(CalendarData[i], j);
                }
            }
            if (leap == 1) {
                break;
            }
        }

        // Because j counts down from temp, temp - j + 1 is the 1-based position of the month
        // within the year.
        cYear = 1900 + i;
        cMonth = temp - j + 1;
        cDay = offset;

        // In a 13-month year with extra-month value L, position L+1 becomes -L, the extra month,
        // and later positions shift down by one. With L=4, position 5 becomes -4 and position 6
        // becomes month 5.
        if (temp == 12) {
            if (cMonth == Math.floor(CalendarData[i] / 65536) + 1) {
                cMonth = 1 - cMonth;
            }
            if (cMonth > Math.floor(CalendarData[i] / 65536) + 1) {
                cMonth--;
            }

        }
        // Integer division maps hours to two-hour slots, e.g. 23 becomes 13 and 0 becomes 1.
        cHour = (int) Math.floor((TheDate.getHours() + 3) / 2);
    }

    /**
     * Reads the fields set by toLunarDate, so it must be called after it. A negative cMonth is
     * looked up with -cMonth - 1, which reuses the preceding month's name.
     */
    public String getLunarDateString() {
        String lunarDate = "";
        if (cMonth < 1) {
            lunarDate += "" + monString.charAt(-cMonth - 1);
        } else {
            lunarDate += "" + monString.charAt(cMonth - 1);
        }
        lunarDate += "月";
        lunarDate += (cDay < 11) ? "初" : ((cDay < 20) ? "十" : ((cDay < 30) ? "廿" : "卅"));
        // Days 20 and 30 get no digit, so day 20 reads 廿 and day 30 reads 卅; day 10 becomes 初 plus
        // 十, and day 15 becomes 十 plus 五.
        if ((cDay % 10 != 0) || (cDay == 10)) {
            lunarDate += numString.charAt((cDay - 1) % 10);
        }
        return lunarDate;
    }

    /**
     * Takes a yyyy-MM-dd string and returns a four-character string such as 正月初一. An unparsable
     * input returns 某月某日, which is also four characters.
     */
    public static String getLunarDateString(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        int i, j = 0, temp = 0, leap = 0;
        try {
            TheDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "某月某日";
        }
        int Y;
        int year = TheDate.getYear();
        if (year < 1900) {
            year += 1900;
        }
        Y = year;
        int M = TheDate.getMonth();
        int D = TheDate.getDate();
        int offset = (Y - 1900) * 365 + countLeapYears(1900, Y) + madd[M] + D - 30;
        if (isLeapYear(Y) && (M > 1)) {
            ++offset;
        }
        for (i = 0; ; i++) {
            if (CalendarData[i] < 4095) {
                temp = 11;
            } else {
                temp = 12;
            }
            for (j = temp; j >= 0; j--) {
                if (offset <= (29 + GetBit(CalendarData[i], j))) {
                    leap = 1;
                    break;
                } else {
                    offset = offset - 29 - GetBit(CalendarData[i], j);
                }
            }
            if (leap == 1) {
                break;
            }
        }

        int CYear = 1900 + i;
        int CMonth = temp - j + 1;
        int CDay = offset;

        if (temp == 12) {
            if (CMonth == Math.floor(CalendarData[i] / 65536) + 1) {
                CMonth = 1 - CMonth;
            }
            if (CMonth > Math.floor(CalendarData[i] / 65536) + 1) {
                CMonth--;
            }

        }
        String lunarDate = "";
        if (CMonth < 1) {
            lunarDate += "" + monString.charAt(-CMonth - 1);
        } else {
            lunarDate += "" + monString.charAt(CMonth - 1);
        }
        lunarDate += "月";
        // Day 20 takes "二" and day 30 "三"; with the digit appended they read "二十" and "三十".
        lunarDate += (CDay < 11) ? "初" : ((CDay < 20) ? "十" : ((CDay == 20) ? "二" : ((CDay < 30) ? "廿" : "三")));
        // An offset of zero or below arises for dates before Y=1900, M=0, D=31, which stop in the
        // first month. It is folded to a positive value so the charAt index below is not negative;
        // for example, -3 becomes 3.
        if (CDay <= 0) {
            if (CDay == 0) {
                CDay = 1;
            } else {
                CDay = -CDay;
            }
        }
        // Example: CDay 25 takes 廿 above, plus numString.charAt(4).
        lunarDate += numString.charAt((CDay - 1) % 10);
        return lunarDate;
    }

    /**
     * Counts leap years in [start, end), so the end year's own leap day is left to the M > 1 check
     * in the callers.
     */
    private static int countLeapYears(int start, int end) {
        int count = 0;
        for (int i = start; i < end; i++) {
            if (isLeapYear(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gregorian rule: 1900 is not a leap year, while 2000 and 2004 are.
     */
    private static boolean isLeapYear(int year) {
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    /**
     * 根据日期返回二十四节
     * 
     * @param time
     * @return
     */
    public static String ChineseTwentyFourDay(Date time) {
        // Returns the name of the solar term that falls on time's calendar day, or null when none
        // of the 24 does.
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based: the table counts from 6 January 1900, 02:05.
        calendar.set(1900, 0, 6, 2, 5, 0);
        Date dt194 = calendar.getTime();

        String sDate = null;
        Calendar cd = Calendar.getInstance();
        cd.setTime(time);
        // Holds the full yyyy-MM-dd string of time, which each computed term date is compared
        // against.
        String getYear = formatData(cd.getTime(), "yyyy-MM-dd").trim();
        int y = Integer.parseInt(formatData(time, "yyyy"));
        String result;
        for (int i = 1; i <= 24; i++) {
            // Term i falls at a fixed per-year minute count times (y - 1900), plus termInfo[i-1]
            // minutes after the base instant. The value is rounded up and 5 is added before being
            // applied as minutes.
            double sectionTmp = 525948.76 * (y - 1900) + termInfo[i - 1];
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt194);
            int minutes = (int) Math.ceil(sectionTmp) + 5;
            cal.add(Calendar.MINUTE, minutes);
            result = formatData(cal.getTime(), "yyyy-MM-dd").trim();
            if (result.equals(getYear)) {
                sDate = lunarTerm[i - 1];
                break;
            }

        }
        return sDate;
    }

    /**
     * 格式化日期
     * 
     * @param time
     * @param format
     * @return
     */
    private static String formatData(Date time, String format) {
        // Creates a new formatter on each call, using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(time);
    }

    /**
     * 使用节气表查询
     * 
     * @param date
     */
    public static String getLunarTerm(Date date) {
        String key = "";
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        // Looks up the day's yyyyMMdd key; the result is null when the table has no term for that
        // day.
        key = formatData(cd.getTime(), "yyyyMMdd").trim();
        return getLunarTermMap().get(key);
    }

    /**
     * Loads the table only while the map is empty, so a failed or empty load is retried on the
     * next call.
     */
    public static Map<String, String> getLunarTermMap() {
        if (lunarTermMap.size() > 0) {
            return lunarTermMap;
        }

        // 从raw资源读取节气表到lunarTermMap<key,value>
        InputStream in = GlobalConfig.getContext().getResources().openRawResource(R.raw.lunarterm);
        JsonArray jsonArray = null;
        try {
            // Sizes the buffer from available() and fills it with a single read call.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String temp = new String(buffer, "utf-8");
            jsonArray = new JsonArray(temp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Every element must be a JSON object. Each non-empty key and value pair is
                // stored, and a later duplicate key overwrites an earlier one.
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String array_key = (String) it.next();
                    String array_value = jsonObject.getString(array_key);
                    if (!TextUtils.isEmpty(array_key) && !TextUtils.isEmpty(array_value)) {
                        lunarTermMap.put(array_key, array_value);
                    }
                }
            }
        }
        return lunarTermMap;

    }

    /**
     * 获得阴历的节气或历法
     * 
     * @param calendar
     * @return
     */
    public static String getFinalLunarTerm(Calendar calendar) {
        // Returns 节气 plus the term when the day has a table entry, otherwise the lunar date
        // string; a null calendar gives null.
        if (calendar == null)
            return null;
        // The DATE_YYMMDD_FORMAT output goes through getLunarDateString's yyyy-MM-dd parser; if it
        // does not parse, re is 某月某日.
        String re = getLunarDateString(DateUtils.DATE_YYMMDD_FORMAT.format(calendar.getTime()));
        String term = getLunarTerm(calendar.getTime());
        int re_length = re.length();
        if (term != null) {
            // Both branches give the same result; strings such as 正月初一 have length 4.
            if (re_length == 4) {
                re = "节气" + term;
            } else if (re_length == 5) {
                re = "节气" + term;
            }
        }
        return re;
    }

    /**
     * 获取今天的日相
     */
    public static String getSunPhase() {
        // Always returns element 0 of sunrizeLogicValue, whatever the date.
        return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[0];
    }

    /**
     * 获取指定日期的月相
     */
    public static String getMoonPhase(Calendar calendar) {

        if (calendar == null)
            return null;

        String date = DateUtils.DATE_YYMMDD_FORMAT.format(calendar.getTime());
        int i, temp = 0, leap = 0;
        // 当前农历月的天数
        int monthDays = 29;
        try {
            TheDate = DateUtils.DATE_YYMMDD_FORMAT.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[1];
        }

        int Y;
        int year = TheDate.getYear();
        if (year < 1900) {
            year += 1900;
        }
        Y = year;
        int M = TheDate.getMonth();
        int D = TheDate.getDate();
        int offset = (Y - 1900) * 365 + countLeapYears(1900, Y) + madd[M] + D - 30;
        if (isLeapYear(Y) && (M > 1)) {
            ++offset;
        }
        for (i = 0; ; i++) {
            if (CalendarData[i] < 4095) {
                temp = 11;
            } else {
                temp = 12;
            }
            for (int j = temp; j >= 0; j--) {
                if (offset <= (29 + GetBit(CalendarData[i], j))) {
                    // Records whether the month that holds the day has 29 or 30 days, for the last
                    // two ranges below.
                    monthDays = 29 + GetBit(CalendarData[i], j);
                    leap = 1;
                    break;
                } else {
                    offset = offset - 29 - GetBit(CalendarData[i], j);
                }
            }
            if (leap == 1) {
                break;
            }
        }
        int CDay = offset;
        // Day 1 maps to 1, 2–6 to 2, 7–8 to 3, 9–14 to 4, 15–16 to 5, 17–21 to 6, 22–23 to 7, 24
        // up to monthDays-1 to 8, and the last day to 9; for example, day 15 gives index 5.
        if (1 == CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[1];
        } else if (1 < CDay && 6 >= CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[2];
        } else if (6 < CDay && 8 >= CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[3];
        } else if (8 < CDay && 14 >= CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[4];
        } else if (14 < CDay && 16 >= CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[5];
        } else if (16 < CDay && 21 >= CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[6];
        } else if (21 < CDay && 23 >= CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[7];
        } else if (23 < CDay && monthDays - 1 >= CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[8];
        } else if (monthDays == CDay) {
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[9];
        } else {
            // Reached for a day of zero or below, which yields the same label as day 1.
            return WatermarkXMlSpecialKeyAndValue.sunrizeLogicValue[1];
        }
    }
}
