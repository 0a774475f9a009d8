/*
 * Holds a start and end Time and builds them from text such as "09:00-11:30,13:30-15:00": each
 * comma-separated piece is split on "-", and each side is trimmed and given ":00" seconds before
 * Time.valueOf or RoTime.valueOf parses it. getIntervalMillis measures the span and treats an end
 * before the start as a range crossing midnight.
 */
package com.lanlazo.stp.entity;

import java.io.Serializable;
import java.util.LinkedList;

public class TimeRange implements Serializable {

    private static final long serialVersionUID = -3518781225364719953L;

    private Time start;
    private Time end;

    public TimeRange() {
        super();
    }

    public TimeRange(Time start, Time end) {
        super();
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "时间段 [start=" + start + ", end=" + end + "]";
    }

    public Time getStart() {
        return start;
    }

    public void setStart(Time start) {
        this.start = start;
    }

    public Time getEnd() {
        return end;
    }

    public void setEnd(Time end) {
        this.end = end;
    }

    /**
     * Returns an empty list for null or empty input; otherwise it returns one TimeRange per
     * comma-separated piece, in input order.
     */
    public static LinkedList<TimeRange> valueOfTimeRanges(String timeRanges) {
        LinkedList<TimeRange> list = new LinkedList<TimeRange>();
        if (timeRanges == null || "".equals(timeRanges)) {
            return list;
        }

        String[] strs = timeRanges.split(",");
        for (String str : strs) {
            list.add(valueOf(str));
        }
        return list;

    }

    /**
     * Works like valueOfTimeRanges but builds each piece through valueOfReadonly.
     */
    public static LinkedList<TimeRange> valueOfTimeRangesReadonly(String timeRanges) {
        LinkedList<TimeRange> list = new LinkedList<TimeRange>();
        if (timeRanges == null || "".equals(timeRanges)) {
            return list;
        }

        String[] strs = timeRanges.split(",");
        for (String str : strs) {
            list.add(valueOfReadonly(str));
        }
        return list;

    }

    /**
     * Each piece must hold "-" with a time on both sides, because both arr[0] and arr[1] are read.
     */
    public static TimeRange valueOf(String timeRange) {
        String[] arr = timeRange.split("-");
        Time start = Time.valueOf(arr[0].trim() + ":00");
        Time end = Time.valueOf(arr[1].trim() + ":00");
        return new TimeRange(start, end);
    }

    public static TimeRange valueOfReadonly(String timeRange) {
        String[] arr = timeRange.split("-");
        Time start = RoTime.valueOf(arr[0].trim() + ":00");
        Time end = RoTime.valueOf(arr[1].trim() + ":00");
        return new TimeRange(start, end);
    }

    public long getIntervalMillis() {
        // Equal times give 0. When start is after end the range wraps past midnight: for 21:00 to
        // 02:30 the difference is 18.5 hours, so a day minus that gives 5.5 hours.
        if (start.beforeOrEquals(end)) {
            return end.getTime() - start.getTime();
        } else {
            return Time.MILLIS_A_DAY - (start.getTime() - end.getTime());
        }
    }

}
