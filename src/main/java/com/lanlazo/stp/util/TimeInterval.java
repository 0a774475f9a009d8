/*
 * Splits a number of seconds into day, hour, minute and second fields at construction and renders
 * them as a Chinese duration string. The setters each change a single field without recomputing
 * the others.
 */
package com.lanlazo.stp.util;

import java.io.Serializable;

/**
 * 封装一个时间间隔对象，能够方便操作时间的间隔，避免人为计算时间费力<br/>
 * 
 * 
 */
public class TimeInterval implements Serializable {

	private static final long serialVersionUID = 4966375060011405362L;

	/** 时间总量，优先级最高，如果该值<=0，其他属性全为0，表达一个0秒 */
	private long totalSeconds;

	private long day;

	private long hour;

	private long minute;

	private long second;

	public TimeInterval(int secondsOfDay, long totalSeconds) {
		if (secondsOfDay <= 0) {
            throw new IllegalArgumentException(secondsOfDay + "");
        }
		this.totalSeconds = totalSeconds;
        // Only the day length is configurable; hour and minute come from the remainder. 90061
        // seconds with the default 86400 gives 1 day, 1 hour, 1 minute and 1 second, and a
        // secondsOfDay below 3600 always leaves hour at 0.
        long perDay = secondsOfDay;
		long perHour = 3600;
		long perMinute = 60;

		this.day = totalSeconds / perDay;
        this.hour = totalSeconds % perDay / perHour;
        this.minute = totalSeconds % perDay % perHour / perMinute;
        this.second = totalSeconds % perDay % perHour % perMinute;
	}

	public TimeInterval(long totalSeconds) {
		this(24 * 3600, totalSeconds);
	}

	public long getDay() {
		return day;
	}

	public void setDay(long day) {
		this.day = day;
	}

	public long getHour() {
		return hour;
	}

	public void setHour(long hour) {
		this.hour = hour;
	}

	public long getTotalSeconds() {
		return totalSeconds;
	}

	public void setTotalSeconds(long totalSeconds) {
		this.totalSeconds = totalSeconds;
	}

	public long getMinute() {
		return minute;
	}

	public void setMinute(long minute) {
		this.minute = minute;
	}

	public long getSecond() {
		return second;
	}

	public void setSecond(long second) {
		this.second = second;
	}

	@Override
	public String toString() {
        // Java's remainder keeps the sign, so negative totals give negative fields; this check
        // renders every non-positive total as "0秒". Zero-valued parts are left out, so 3600 prints
        // "1小时".
        if (this.totalSeconds <= 0) {
            return "0秒";
        }
		String s = "";
        if (this.day > 0) {
            s += this.day + "天";
        }
        if (this.hour > 0) {
            s += this.hour + "小时";
        }
		if (this.minute > 0) {
            s += this.minute + "分";
        }
		if (this.second > 0) {
            s += this.second + "秒";
        }
		return s;
	}

	/** 测试、模拟出一段代码，看其运行效果 */
	public static void main(String[] args) {
        for (int i = 183619; i >= 0; i--) {
			TimeInterval t = new TimeInterval(i);
			System.out.println(t);
		}
	}

}
