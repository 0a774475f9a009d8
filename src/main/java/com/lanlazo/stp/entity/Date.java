/*
 * Extends java.util.Date with null-checked comparisons. It also adds overloads that compare
 * against Time using only the time of day. Those overloads first map each instant through calc, so
 * times from 16:00 onward sort before 00:00 of the same day. The Date-to-Date overloads still
 * compare full instants in milliseconds.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.util.StringUtil;

/**
 * 扩展的日期类，可与{@link Time}按一天内的时间进行比较。<br>
 * 比较时先取一天内的毫秒数，不小于16小时的时间倒退24小时后再比较。
 *
 */
public class Date extends java.util.Date {
    private static final long serialVersionUID = -3209687722789069926L;

    /**
     * Both constants are public and non-final, so any caller can change them, and that changes the
     * result of calc for every instance.
     */
    public static int MILLIS_A_DAY = 24 * 60 * 60 * 1000;
    public static int MILLIS_16_HOURS = 16 * 60 * 60 * 1000;

    public Date() {
        super();
    }

    public Date(long date) {
        super(date);
    }

    public Date(java.util.Date date) {
        super(date.getTime());
    }

    /**
     * 取一天内的毫秒数；<b>不小于16:00:00.000的时间倒退24小时。</b>
     */
    protected long calc(long time) {
        // The remainder is taken on the raw epoch milliseconds, with no time-zone offset. The
        // result therefore runs from -8h to just under 16h. For example, 61,200,000 ms (17:00) is
        // at least 57,600,000, so it becomes -25,200,000. A negative time gives a negative
        // remainder, which is returned unchanged.
        long newTime = time % MILLIS_A_DAY;
        if (newTime >= MILLIS_16_HOURS) {
            return newTime - MILLIS_A_DAY;
        }
        return newTime;
    }

    /**
     * yyyyMMddHHmmssSSS
     */
    public static Date valueOf(String str) {
        // Parsing goes through StringUtil.yyyyMMddHHmmssSSS2date, and the result is wrapped in
        // this class.
        java.util.Date date = StringUtil.yyyyMMddHHmmssSSS2date(str);
        return new Date(date);
    }

    @Override
    public boolean before(java.util.Date when) {
        // A null argument throws IllegalArgumentException before the superclass comparison runs.
        assertNotNull(when);
        return super.before(when);
    }

    public boolean beforeOrEquals(java.util.Date when) {
        assertNotNull(when);
        return getTime() <= when.getTime();
    }

    /**
     * Only the time of day is compared, after calc, so the calendar dates of both values play no
     * part.
     */
    public boolean before(Time when) {
        assertNotNull(when);
        long a = calc(getTime());
        long b = calc(when.getTime());
        return a < b;
    }

    public boolean beforeOrEquals(Time when) {
        assertNotNull(when);
        long a = calc(getTime());
        long b = calc(when.getTime());
        return a <= b;
    }

    @Override
    public boolean after(java.util.Date when) {
        assertNotNull(when);
        return super.after(when);
    }

    public boolean afterOrEquals(java.util.Date when) {
        assertNotNull(when);
        return getTime() >= when.getTime();
    }

    public boolean after(Time when) {
        assertNotNull(when);
        long a = calc(getTime());
        long b = calc(when.getTime());
        return a > b;
    }

    public boolean afterOrEquals(Time when) {
        assertNotNull(when);
        long a = calc(getTime());
        long b = calc(when.getTime());
        return a >= b;
    }

    @Override
    public boolean equals(Object when) {
        // A null argument throws IllegalArgumentException rather than returning false. A Time is
        // equal when its calc value matches; any other java.util.Date is compared by the
        // superclass.
        assertNotNull(when);
        if (when instanceof Time) {
            long a = calc(getTime());
            long b = calc(((Time) when).getTime());
            return a == b;
        } else if (when instanceof java.util.Date) {
            return super.equals(when);
        } else {
            return false;
        }
    }

    /**
     * The check is inclusive at both ends. If start is later than end, it is always false.
     */
    public boolean between(java.util.Date start, java.util.Date end) {
        assertNotNull(start);
        assertNotNull(end);
        long im = this.getTime();
        long a = start.getTime();
        long b = end.getTime();
        return im >= a && im <= b;
    }

    public boolean between(Time start, Time end) {
        assertNotNull(start);
        assertNotNull(end);
        // The check is inclusive on the calc values. There is no wrap-around, so a start whose
        // calc value is larger than end's gives false for every instant.
        long im = calc(this.getTime());
        long a = calc(start.getTime());
        long b = calc(end.getTime());
        return im >= a && im <= b;
    }

    @Override
    public Date clone() {
        // This relies on the superclass clone keeping the runtime class, which makes the cast
        // valid.
        return (Date) super.clone();
    }

    private void assertNotNull(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("必须的参数不能为null");
        }
    }

    public static void main(String[] args) {
        // This is a manual check that prints whether a 10:30:16.000 instant is at or after a
        // 10:30:15 Time.
        Date date = Date.valueOf("20130805" + " " + "10:30:16.000");
        Date.valueOf("20130805" + " " + "10:30:15.500");
        Time time = Time.valueOf("10:30:15");
        StringUtil.yyyyMMddHHmmssSSS2date("20130805" + " " + "10:30:15.500");
        System.out.println(date.afterOrEquals(time));
    }
}
