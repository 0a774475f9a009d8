/*
 * Builds a new fixed-decimal DecimalFormat on each call. The pattern "0" with equal minimum and
 * maximum fraction digits formats 3.14159 as 3.14 and 3 as 3.00 for 2 digits.
 */
package com.lanlazo.stp.util;

import java.text.DecimalFormat;

/** 数字格式化器工厂 */
public final class NumberFormatterFactory {

	private NumberFormatterFactory() {
	}

	/**
	 * 返回保留fractionDigits位小数的格式化器，如4位为"0.0000"。DecimalFormat不是线程安全的，所以每次调用返回新实例。
	 */
	public static DecimalFormat getNumberFormatter(int fractionDigits) {
		DecimalFormat format = new DecimalFormat("0");
		format.setMinimumFractionDigits(fractionDigits);
		format.setMaximumFractionDigits(fractionDigits);
		return format;
	}
}
