/*
 * Converts between java.util.Date, packed int dates (yyyyMMdd) and double date-times whose integer
 * part is yyyyMMdd and whose fraction is HHmmss times 1e-6, as in 20120229.151155. It also moves
 * instants onto adjacent trading days taken from QDM when their epoch-millisecond remainder falls
 * in [MILLIS_13_HOURS, MILLIS_16_HOURS). Every method that uses the shared calendar is
 * synchronized on the class, so those methods run one at a time. The string and double conversions
 * use plain arithmetic. Calendar.set overwrites only the fields it names, so several methods keep
 * the time of day left by an earlier setTime.
 */
package com.lanlazo.stp.util;

import com.lanlazo.stp.entity.Time;

import java.util.Calendar;
import java.util.Date;

//操作时间的工具类
public class TimeUtil {
    private TimeUtil() {
    }

    /**
     * Every synchronized method sets the time it needs before reading, but a set(y, m, d) call
     * leaves the other fields as the previous call left them.
     */
    private static Calendar calendar = Calendar.getInstance();//共享的日历实例,使用默认时区

    /**
     * Three times MILLIS_8_HOURS is one 24-hour day, which dateDiff uses as its divisor.
     */
    public final static long MILLIS_8_HOURS = 8 * 3600 * 1000;
    public final static long MILLIS_13_HOURS = 13 * 3600 * 1000;
    public final static long MILLIS_16_HOURS = 16 * 3600 * 1000;

    /**
     * 获取当前日期(yyyyMMdd)
     */
    public static synchronized int currentDate() {
        calendar.setTime(new Date());
        // Calendar's 0-based month is shifted up before packing, so 29 Feb 2012 gives 20120229.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当前时间的24小时制
     */
    public static synchronized double currentTime() {
        calendar.setTime(new Date());
        // HHmmss is scaled into a fraction, so 15:11:55 gives 151155 / 1000000.0 = 0.151155, and
        // adding currentDate() yields the double date-time.
        return (calendar.get(Calendar.HOUR_OF_DAY) * 10000 + calendar.get(Calendar.MINUTE) * 100
                + calendar.get(Calendar.SECOND)) / 1000000.0;
    }

    /**
     * 增加一定的天数
     */
    public static synchronized int dateAdd(int date, int num) {
        // A Calendar from getInstance is lenient, so an out-of-range day rolls over:
        // dateAdd(20130130, 5) sets day 35 of January and reads back 20130204. A negative num
        // moves backward the same way.
        calendar.set(date / 10000, date / 100 % 100 - 1, date % 100 + num);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 计算时间差 (日期部分)
     */
    public static synchronized int dateDiff(int date1, int date2) {
        // Both dates reuse the time of day already in the calendar, so it drops out of the
        // difference. The result is date1 minus date2 in days, e.g. dateDiff(20130103, 20130101)
        // is 2.
        calendar.set(date1 / 10000, date1 / 100 % 100 - 1, date1 % 100);
        long time2 = calendar.getTimeInMillis();
        calendar.set(date2 / 10000, date2 / 100 % 100 - 1, date2 % 100);
        long time1 = calendar.getTimeInMillis();

        // MILLIS_8_HOURS * 3 is 86,400,000 ms, and the long quotient is truncated toward zero
        // before the int cast.
        return (int) ((time2 - time1) / (MILLIS_8_HOURS * 3));
    }

    public static synchronized Date changeMarketTime(Date date) {
        // The remainder is taken by Time.MILLIS_A_DAY. Only values in [MILLIS_13_HOURS,
        // MILLIS_16_HOURS) take the night-session branch; all other values return date unchanged.
        long newTime = date.getTime() % Time.MILLIS_A_DAY;
        //夜盘时间处理
        if (MILLIS_13_HOURS <= newTime && newTime < MILLIS_16_HOURS) {
            calendar.setTime(date);
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            int ymd = y * 10000 + m * 100 + d;
            int lastDay = QDM.preTradingDay(ymd);
            int year = lastDay / 10000;
            int month = lastDay % 10000 / 100 - 1;
            int day = lastDay % 100;
            // Only year, month and day are changed, so the returned Date falls on the day from
            // QDM.preTradingDay but keeps the hour, minute, second and millisecond of date.
            calendar.set(year, month, day);
            return calendar.getTime();
        }
        return date;
    }

    public static int getMarketYmd(String ymdhms) {
        Date date = StringUtil.yyyyMMddHHmmssSSS2date(ymdhms);
        long newTime = date.getTime() % Time.MILLIS_A_DAY;
        // ymd is read from the string itself, while the window is judged on the parsed Date's
        // millisecond remainder.
        int ymd = StringUtil.string2yyyyMMddInt(ymdhms);
        //夜盘时间处理
        if (MILLIS_13_HOURS <= newTime && newTime < MILLIS_16_HOURS) {
            // Inside the window the result is QDM.nextTradingDay of the string's own date.
            int nextDay = QDM.nextTradingDay(ymd);
            return nextDay;
        }
        return ymd;
    }

    /**
     * 用dafaultDate对应交易日的年月日与time的时分秒组合成新的时间
     */
    public static synchronized Date covertToDate(Time time, Date dafaultDate) {
        // The window test uses dafaultDate's millisecond remainder, and ymd is its own date as
        // formatted by StringUtil.
        long newTime = dafaultDate.getTime() % Time.MILLIS_A_DAY;
        int ymd = StringUtil.date2yyyyMMddInt(dafaultDate);
        //dafaultDate处于夜盘时段且time早于它的时刻时,ymd取下一个交易日
        if (MILLIS_13_HOURS <= newTime && newTime < MILLIS_16_HOURS && time.getTime() < newTime) {
            ymd = QDM.nextTradingDay(ymd);
        }

        // This splits ymd into fields and turns the 1-based month into Calendar's 0-based one,
        // e.g. 20130104 gives 2013, 0, 4.
        int year = ymd / 10000;
        int month = ymd % 10000 / 100 - 1;
        int day = ymd % 100;
        // Because time is passed to setTime, Time is a Date. Its instant is loaded first, then
        // only year, month and day are overwritten, so time's hour, minute, second and millisecond
        // remain.
        calendar.setTime(time);
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * 获取夜盘开盘时间
     */
    public static synchronized Date getNightOpen(Date date) {
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int ymd = y * 10000 + m * 100 + d;
        int lastDay = QDM.preTradingDay(ymd);
        int year = lastDay / 10000;
        int month = lastDay % 10000 / 100 - 1;
        int day = lastDay % 100;
        // The result is 21:00:00 on the day from QDM.preTradingDay. The millisecond field is not
        // reset, so it stays as it was in date.
        calendar.set(year, month, day, 21, 0, 0);
        return calendar.getTime();
    }

    /**
     * 时间转字符串
     */
    public static String dateTimeToString(double datetime) {
        if (datetime < 0)
            return "0001-01-01 00:00:00";
        // A valid time fraction is at most 0.235959, so adding 0.5 before the int cast keeps the
        // date part, e.g. 20120229.151155 gives 20120229 and 15:11:55.
        return dateToString((int) (datetime + 0.5)) + " "
                + timeToString(datetime);
    }

    public static String dateToString(int date) {
        if (date <= 0)
            return "0001-01-01";
        // These loops scale the value to exactly eight digits: 2012022 becomes 20120220 and
        // 201202290 becomes 20120229.
        while (date > 99999999)
            date /= 10;
        while (date < 10000000)
            date *= 10;
        int year = date / 10000;
        int month = date / 100 % 100;
        int day = date % 100;
        // An out-of-range month or day falls back to 1. February 29 passes only in leap years
        // (divisible by 4 but not 100, or by 400), so 20130229 prints 2013-02-01.
        if (month < 1 || month > 12)
            month = 1;
        if (day < 1
                || (day > daysOfMonth[month - 1] && !(day == 29 && month == 2 && ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0))))
            day = 1;
        return String.format("%04d", year) + "-"
                + String.format("%02d", month) + "-"
                + String.format("%02d", day);
    }

    public static int hourFromDateTime(double datetime) {
        if (datetime < 0)
            return -1;
        // Multiplying by 1e6 puts HHmmss in the low six digits of a long, and the 0.5 absorbs
        // floating-point error: 20120229.151155 gives 20120229151155, then / 10000 % 100 is 15.
        int hour = (int) ((long) (datetime * 1000000 + 0.5) / 10000 % 100);
        // An out-of-range hour maps to 0, while -1 is kept for negative input.
        return hour > 23 ? 0 : hour;
    }

    public static int dayFromDateTime(double datetime) {
        if (datetime < 0)
            return 1;
        // This uses the same eight-digit scaling as dateToString. A day of 0 or above 31 returns
        // 1, with no check against the month's length.
        int date = (int) (datetime + 0.5);
        while (date > 99999999)
            date /= 10;
        while (date < 10000000)
            date *= 10;
        int day = date % 100;
        return day > 31 || day == 0 ? 1 : day;
    }

    public static int makeDate(int year, int month, int day) {
        // A year outside 1900..9999 becomes 1900 and a month outside 1..12 becomes 1. A day
        // invalid for that month, with the leap-year rule for February 29, becomes 1, so
        // makeDate(2013, 2, 29) is 20130201.
        int nYear = (year >= 1900 && year <= 9999) ? year : 1900;
        int nMonth = (month >= 1 && month <= 12) ? month : 1;
        int nDay = (day >= 1 && (day <= daysOfMonth[nMonth - 1] || (day == 29 && nMonth == 2 && ((nYear % 4 == 0 && nYear % 100 != 0) || nYear % 400 == 0))))
                ? day : 1;
        return nYear * 10000 + nMonth * 100 + nDay;
    }

    public static int minueFromDateTime(double datetime) {
        if (datetime < 0)
            return -1;
        // The minutes are the two digits above the seconds: 151155 / 100 % 100 is 11. Values above
        // 59 return 0.
        int minue = (int) ((long) (datetime * 1000000 + 0.5) / 100 % 100);
        return minue > 59 ? 0 : minue;
    }

    public static int monthFromDateTime(double datetime) {
        if (datetime < 0)
            return 0;
        int date = (int) (datetime + 0.5);
        while (date > 99999999)
            date /= 10;
        while (date < 10000000)
            date *= 10;
        int month = date / 100 % 100;
        // A month of 0 or above 12 maps to 1, while negative input returns 0.
        return month > 12 || month == 0 ? 1 : month;
    }

    public static int secondFromDateTime(double datetime) {
        if (datetime < 0)
            return -1;
        // The last two digits of the scaled value are the seconds, 55 for 20120229.151155.
        int second = (int) ((long) (datetime * 1000000 + 0.5) % 100);
        return second > 59 ? 0 : second;
    }

    public static int stringToDate(String date) {
        // Only yyyy-MM-dd with 4, 2 and 2 characters is accepted. Any other shape, a year below
        // 1900, a month above 12 or a day above 31 gives 19000101. Non-numeric parts make
        // Integer.parseInt throw NumberFormatException.
        String[] arrOfDate = date.split("-");
        if (arrOfDate.length != 3 || arrOfDate[0].length() != 4
                || arrOfDate[1].length() != 2 || arrOfDate[2].length() != 2)
            return 19000101;
        if (Integer.parseInt(arrOfDate[0]) < 1900
                || Integer.parseInt(arrOfDate[1]) > 12
                || Integer.parseInt(arrOfDate[2]) > 31)
            return 19000101;
        return (Integer.parseInt(arrOfDate[0]) * 10000
                + Integer.parseInt(arrOfDate[1]) * 100 + Integer
                .parseInt(arrOfDate[2]));
    }

    public static double stringToDateTime(String datetime) {
        // Date and time must be separated by one space, e.g. "2012-02-29 15:11:55" gives 20120229
        // + 0.151155. Any other split returns 19000101 with no time part.
        String[] arrOfDatetime = datetime.split(" ");
        if (arrOfDatetime.length != 2)
            return 19000101;
        return stringToDate(arrOfDatetime[0]) + stringToTime(arrOfDatetime[1]);
    }

    public static double stringToTime(String time) {
        String[] arrOfTime = time.split(":");
        if (arrOfTime.length != 3 || arrOfTime[0].length() != 2
                || arrOfTime[1].length() != 2 || arrOfTime[2].length() != 2)
            return 0;
        if (Integer.parseInt(arrOfTime[0]) > 23
                || Integer.parseInt(arrOfTime[1]) > 59
                || Integer.parseInt(arrOfTime[2]) > 59)
            return 00;
        // Each field is scaled to its decimal place: 15/100 + 11/10000 + 55/1000000 = 0.151155. A
        // wrong shape or an out-of-range field returns 0.
        return Double.parseDouble(arrOfTime[0]) / 100
                + Double.parseDouble(arrOfTime[1]) / 10000
                + Double.parseDouble(arrOfTime[2]) / 1000000;
    }

    public static synchronized double dateToDateTime(Date date) {
        calendar.setTime(date);
        // This builds the same yyyyMMdd.HHmmss double that systemDateTime builds for the current
        // moment; milliseconds are dropped.
        return calendar.get(Calendar.YEAR)
                * 10000
                + (calendar.get(Calendar.MONTH) + 1)
                * 100
                + calendar.get(Calendar.DAY_OF_MONTH)
                + (calendar.get(Calendar.HOUR_OF_DAY) * 10000
                + calendar.get(Calendar.MINUTE) * 100 + calendar
                .get(Calendar.SECOND)) / (double) 1000000;
    }

    public static synchronized Date dateTimeToDate(double dateTime) {
        // Date and time digits are taken separately: the date by rounding and eight-digit scaling,
        // the time from the low six digits of the value times 1e6. So 20120229.151155 yields
        // 2012-02-29 15:11:55.
        int nDate = (int) (dateTime + 0.5);
        while (nDate > 99999999)
            nDate /= 10;
        while (nDate < 10000000)
            nDate *= 10;

        int year = nDate / 10000;
        int month = nDate / 100 % 100;
        int day = nDate % 100;

        // An invalid month, day, hour, minute or second is replaced with 1 or 0 instead of
        // throwing.
        if (month == 0 || month > 12)
            month = 1;

        if (day == 0
                || (day > daysOfMonth[month - 1] && !(day == 29 && month == 2 && ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0))))
            day = 1;

        int nTime = (int) ((long) (dateTime * 1000000 + 0.5) % 1000000);

        int hour = nTime / 10000;
        int minute = nTime / 100 % 100;
        int second = nTime % 100;
        if (hour > 23)
            hour = 0;
        if (minute > 59)
            minute = 0;
        if (second > 59)
            second = 0;

        // MILLISECOND is cleared so the result does not depend on earlier calendar use.
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static double systemDateTime() {
        // The date int and the time fraction come from two separate calendar reads, each
        // synchronized on its own.
        return currentDate() + currentTime();
    }

    public static int timeDiff(double time1, double time2) {
        if (time1 < 0 || time2 < 0)
            return 0;
        // Each value is read as its HHmmss fraction. The result is the seconds from time1 to time2
        // and is negative when time2 is earlier, e.g. 0.093000 to 0.101500 gives 3600 - 900 =
        // 2700.
        int Time1 = (int) (time1 * 1000000 + 0.5) % 1000000;
        int Time2 = (int) (time2 * 1000000 + 0.5) % 1000000;

        int hour1 = Time1 / 10000;
        int minute1 = Time1 / 100 % 100;
        int second1 = Time1 % 100;

        int hour2 = Time2 / 10000;
        int minute2 = Time2 / 100 % 100;
        int second2 = Time2 % 100;

        if (hour2 > 23)
            hour2 = 0;
        if (minute2 > 59)
            minute2 = 0;
        if (second2 > 59)
            second2 = 0;

        if (hour1 > 23)
            hour1 = 0;
        if (minute1 > 59)
            minute1 = 0;
        if (second1 > 59)
            second1 = 0;

        return (hour2 - hour1) * 3600 + (minute2 - minute1) * 60 + second2
                - second1;
    }

    public static String timeToString(double time) {
        int nTime = (int) ((long) (time * 1000000 + 0.5) % 1000000);
        // Zero, and values that round to zero or below, print as midnight.
        if (nTime <= 0)
            return "00:00:00";
        int hour = nTime / 10000;
        int minute = nTime / 100 % 100;
        int second = nTime % 100;
        if (hour > 23)
            hour = 0;
        if (minute > 59)
            minute = 0;
        if (second > 59)
            second = 0;
        return String.format("%02d", hour) + ":"
                + String.format("%02d", minute) + ":"
                + String.format("%02d", second);
    }

    public static int weekdayFromDateTime(double datetime) {
        if (datetime < 0)
            return -1;
        int date = (int) (datetime + 0.5);
        while (date > 99999999)
            date /= 10;
        while (date < 10000000)
            date *= 10;
        int year = date / 10000;
        int month = date / 100 % 100;
        int day = date % 100;

        if (month == 0 || month > 12)
            month = 1;

        // January and February are counted as months 13 and 14 of the previous year, so the leap
        // day falls at the end of the counted year.
        if (month < 3) {
            year--;
            month += 12;
        }

        if (day == 0 || day > 31)
            day = 1;

        // The result runs from 0 for Sunday to 6 for Saturday. For 20120229, year 2011 and month
        // 14 give (29 + 1 + 28 + 9 + 2011 + 502 - 20 + 5) % 7 = 3, a Wednesday.
        return (day + 1 + 2 * month + 3 * (month + 1) / 5 + year + year / 4
                - year / 100 + year / 400) % 7;
    }

    public static int yearFromDateTime(double datetime) {
        if (datetime < 0)
            return 0;
        int date = (int) (datetime + 0.5);
        while (date > 99999999)
            date /= 10;
        while (date < 10000000)
            date *= 10;
        // The year is the first four digits of the eight-digit scaled date; negative input returns
        // 0.
        return date / 10000;
    }

    /**
     * February holds 28 here, and callers add the leap-year exception for day 29 themselves.
     */
    private static final int[] daysOfMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Prints the Date built from the leap-day date-time 20120229.151155.
     */
    public static void main(String[] argv) {
        double dateTime = 20120229.151155;
        System.out.println(dateTimeToDate(dateTime));
    }

}
