/*
 * Sets the default zone of both java.util and Joda to Asia/Shanghai for the class and restores
 * both afterwards, then checks Time. It covers ordering by local clock, equality that ignores the
 * date, between with a wrap past midnight, between with a tolerance, and add wrapping within one
 * day. t() builds a time of day from HH:mm:ss, and at() parses a full date in the zone set here.
 */
package com.lanlazo.stp.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Time is a time of day in Beijing time: values run from 00:00:00 to 23:59:59.999 local, so
 * comparisons follow the local clock and only between(start, end, when) wraps past midnight.
 */
public class TimeTest {

    /**
     * The zones in force before this class, restored in restoreZone so later test classes see them
     * unchanged.
     */
    private static TimeZone oldZone;
    private static DateTimeZone oldJodaZone;

    @BeforeClass
    public static void useBeijingTime() {
        // The 16-hour shift assumes the JVM runs in UTC+8.
        oldZone = TimeZone.getDefault();
        oldJodaZone = DateTimeZone.getDefault();
        // Both defaults are set, so the SimpleDateFormat parse in at() and anything Joda computes
        // use the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Shanghai"));
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(oldZone);
        DateTimeZone.setDefault(oldJodaZone);
    }

    private static Time t(String hhmmss) {
        return Time.valueOf(hhmmss);
    }

    private static java.util.Date at(String yyyyMMddHHmmss) throws Exception {
        // Parsed in the default zone set above, so the clock time given is Beijing time.
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(yyyyMMddHHmmss);
    }

    // --- comparisons ---

    @Test
    public void comparesByLocalClockFromMidnightToMidnight() {
        assertTrue(t("01:00:00").before(t("21:00:00")));
        assertTrue(t("21:00:00").after(t("01:00:00")));
        assertTrue(t("00:00:00").before(t("23:59:59")));
        // At UTC+8, 16 hours of epoch millis is midnight, so MILLIS_16_HOURS - 1 is 23:59:59.999
        // local, the last value of the day, which is after 23:59:59.
        assertTrue(new Time(Time.MILLIS_16_HOURS - 1).after(t("23:59:59")));
        // Strict before is false on equal times, while both OrEquals forms are true.
        assertFalse(t("10:00:00").before(t("10:00:00")));
        assertTrue(t("10:00:00").beforeOrEquals(t("10:00:00")));
        assertTrue(t("10:00:00").afterOrEquals(t("10:00:00")));
    }

    @Test
    public void equalsSameTimeOfDayFromDifferentDates() throws Exception {
        // Same clock time on different dates gives equal objects, equal hashes and equal getTime,
        // so the date part is dropped.
        Time a = new Time(at("20130805 23:30:15"));
        Time b = new Time(at("20200101 23:30:15"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(t("23:30:15"), a);
        assertEquals(t("23:30:15").getTime(), a.getTime());
        assertFalse(a.equals(t("23:30:16")));
    }

    // --- between ---

    @Test
    public void betweenWrapsPastMidnightWhenStartIsAfterEnd() {
        Time start = t("21:00:00");
        Time end = t("02:30:00");
        // Start 21:00 is after end 02:30, so the range wraps: 23:00 and 01:00 are inside, both
        // ends count, and 10:00 is outside.
        assertTrue(Time.between(start, end, t("23:00:00")));
        assertTrue(Time.between(start, end, t("01:00:00")));
        assertTrue(Time.between(start, end, t("21:00:00")));
        assertTrue(Time.between(start, end, t("02:30:00")));
        assertFalse(Time.between(start, end, t("10:00:00")));
        // 09:00 to 11:30 does not wrap, so 23:00 falls outside it.
        assertFalse(Time.between(t("09:00:00"), t("11:30:00"), t("23:00:00")));
        // The instance form does not wrap, so 23:00 is false here even with the same start and
        // end.
        assertFalse(t("23:00:00").between(start, end));
    }

    @Test
    public void betweenWithToleranceCoversBaseToBasePlusTolerance() {
        Time base = t("16:15:00");
        // Fifteen minutes is 900000 ms.
        long quarter = 15 * 60 * 1000L;
        // The range runs from base to base plus 900000 ms, both ends included: 16:15:00 and
        // 16:30:00 are inside, 16:14:59 and 16:30:01 are outside.
        assertTrue(Time.between(base, t("16:15:00"), quarter));
        assertTrue(Time.between(base, t("16:30:00"), quarter));
        assertFalse(Time.between(base, t("16:30:01"), quarter));
        assertFalse(Time.between(base, t("16:14:59"), quarter));
        // The tolerance crosses midnight: 23:59:55 plus 10 s reaches 00:00:05, which covers
        // 00:00:03.
        assertTrue(t("00:00:03").between(t("23:59:55"), 10000L));
    }

    // --- add ---

    @Test
    public void addStaysWithinOneDay() {
        Time late = t("23:59:00");
        // add changes the object in place; 23:59 plus two minutes wraps to 00:01, which then
        // orders before 00:02.
        late.add(Calendar.MINUTE, 2);
        assertEquals(t("00:01:00").getTime(), late.getTime());
        assertTrue(late.before(t("00:02:00")));

        Time midnight = t("00:00:00");
        // 00:00 minus one minute wraps back to 23:59, and toString prints it as HH:mm:ss.
        midnight.add(Calendar.MINUTE, -1);
        assertEquals(t("23:59:00").getTime(), midnight.getTime());
        assertEquals("23:59:00", midnight.toString());
    }
}
