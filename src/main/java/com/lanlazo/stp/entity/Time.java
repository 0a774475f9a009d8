package com.lanlazo.stp.entity;

import com.lanlazo.stp.util.StringUtil;

import java.util.Calendar;

/**
 * 一天内的时间(HH:mm:ss)。<br>
 * 值为1970-01-01当地(东八区)时间的毫秒数，即UTC的[-8小时, +16小时)，与{@link Date}的比较规则一致：
 * 取一天内的毫秒数，不小于16小时的时间倒退24小时。因此时间按当地00:00:00至23:59:59.999排序。
 */
public class Time extends java.sql.Time {
    private static final long serialVersionUID = 4982407301795325870L;

    public static final long MILLIS_A_DAY = 24L * 60 * 60 * 1000;
    public static final long MILLIS_16_HOURS = 16L * 60 * 60 * 1000;

    /**
     * 当前时间
     */
    public Time() {
        this(System.currentTimeMillis());
    }

    /**
     * Keeps only the time of day of the given date.
     */
    public Time(java.util.Date date) {
        this(date.getTime());
    }

    /**
     * Keeps only the time of day of the given millis.
     */
    public Time(long time) {
        super(calc(time));
    }

    /**
     * 取一天内的毫秒数；<b>不小于16:00:00.000的时间倒退24小时。</b><br>
     * Same as {@link Date#calc(long)}, but floorMod also brings negative values (for example
     * 00:00 minus one minute) back into [-8h, +16h).
     */
    private static long calc(long time) {
        long newTime = Math.floorMod(time, MILLIS_A_DAY);
        if (newTime >= MILLIS_16_HOURS) {
            return newTime - MILLIS_A_DAY;
        }
        return newTime;
    }

    /**
     * HH:mm:ss
     */
    public static Time valueOf(String text) {
        java.util.Date date = StringUtil.string2date(text, "HH:mm:ss");
        return new Time(date);
    }

    /**
     * HHmmss; a five-digit input such as "90516" is read as 09:05:16.
     */
    public static Time valueOfHHmmss(String text) {
        if (text.length() == 5)
            text = "0" + text;
        java.util.Date date = StringUtil.string2date(text, "HHmmss");
        return new Time(date);
    }

    /**
     * 当前时间
     */
    public static Time now() {
        return new Time();
    }

    /**
     * Inclusive at both ends. A start after the end is treated as crossing midnight, so
     * 21:00-02:30 contains 23:00 and 01:00.
     */
    public static boolean between(Time start, Time end, Time when) {
        long a = calc(start.getTime());
        long b = calc(end.getTime());
        long im = calc(when.getTime());
        if (a <= b) {
            return im >= a && im <= b;
        }
        return im >= a || im <= b;
    }

    /**
     * Whether when is in [base, base + toleranceMillis], counting across midnight.
     */
    public static boolean between(Time base, Time when, long toleranceMillis) {
        long diff = Math.floorMod(calc(when.getTime()) - calc(base.getTime()), MILLIS_A_DAY);
        return diff <= toleranceMillis;
    }

    /**
     * Whether this time is in [start, start + millis].
     */
    public boolean between(Time start, long millis) {
        return between(start, this, millis);
    }

    /**
     * Inclusive at both ends, without crossing midnight.
     */
    public boolean between(Time start, Time end) {
        long im = calc(getTime());
        return im >= calc(start.getTime()) && im <= calc(end.getTime());
    }

    public boolean before(Time when) {
        return calc(getTime()) < calc(when.getTime());
    }

    public boolean beforeOrEquals(Time when) {
        return calc(getTime()) <= calc(when.getTime());
    }

    public boolean after(Time when) {
        return calc(getTime()) > calc(when.getTime());
    }

    public boolean afterOrEquals(Time when) {
        return calc(getTime()) >= calc(when.getTime());
    }

    /**
     * Equal to another Time with the same time of day.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Time)) {
            return false;
        }
        return calc(getTime()) == calc(((Time) obj).getTime());
    }

    @Override
    public int hashCode() {
        return Long.hashCode(calc(getTime()));
    }

    /**
     * Like {@link Calendar#add(int, int)}; the result is again a time of day, so 23:59 plus two
     * minutes is 00:01.
     */
    public void add(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        calendar.add(field, amount);
        setTime(calc(calendar.getTimeInMillis()));
    }

    @Override
    public Time clone() {
        // super.clone() keeps the runtime class, which RoTime.clone() relies on.
        return (Time) super.clone();
    }
}
