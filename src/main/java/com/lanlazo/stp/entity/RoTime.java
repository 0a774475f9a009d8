/*
 * A time value that rejects add() until it is cloned. Instances built by the constructors or
 * parsers start read-only, and clone() returns a writable copy, so shared time constants cannot be
 * shifted in place.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.exception.OperationNotSupportException;
import com.lanlazo.stp.util.StringUtil;

import java.util.Calendar;

/**
 * 只读时间，不允许加减操作
 * 如果要加减操作，先进行调用clone()克隆，克隆出来的对象是可加减的
 * <pre>
 * 使用例子:
 * RoTime t1 = RoTime.valueOf("09:05:00");
 * Time t2 = t1.clone();
 * t2.add(Calendar.MINUTE, 1);
 * </pre>
 *
 */
public class RoTime extends Time {
	private static final long serialVersionUID = 7437403257227678873L;
	private boolean readonly = true;

	public RoTime() {
		
	}

	public RoTime(java.util.Date date) {
		super(date);
	}

	public RoTime(long time) {
		super(time);		
	}
	
	@Override
	public void add(int field, int amount) {
		if(readonly)	throw new OperationNotSupportException("Time必须先进行clone后再进行加减运算");
		super.add(field, amount);
	}
	
	/**
	 * Parses 24-hour text with the pattern HH:mm:ss, e.g. "09:05:00".
	 */
	public static RoTime valueOf(String text) {
		java.util.Date date = StringUtil.string2date(text, "HH:mm:ss");
		return new RoTime(date);
	}

	public static RoTime valueOfHHmmss(String text) {
		// A five-digit value has lost its leading zero, e.g. "90516" becomes "090516", so the
		// fixed-width HHmmss pattern reads 09:05:16.
		if(text.length() == 5)
			text = "0" + text;
		java.util.Date date = StringUtil.string2date(text, "HHmmss");
		return new RoTime(date);
	}
	
	@Override
	public RoTime clone() {
		RoTime copy = (RoTime)super.clone();
		// Only the copy becomes writable; the source stays read-only.
		copy.readonly = false;
		return copy;
	}
	
	/**
	 * Demonstrates parsing, cloning, then adding an hour to the writable copy.
	 */
	public static void main(String[] args) throws Exception {
		Time time = RoTime.valueOf("9:05:16");
		System.out.println(time);
		time = time.clone();
		time.add(Calendar.HOUR, 1);
		System.out.println(time);
	}
}
