/*
 * Numeric helpers for prices and indicators. Each operation that depends on decimals first turns
 * the double into BigDecimal through its shortest decimal string, so 0.2 acts as exactly 0.2
 * before any rounding, dividing or flooring. The rest are plain double loops, Excel-style
 * rounding, factorials, combinations and a least-squares slope.
 */
package com.lanlazo.stp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** 数学计算工具类 */
public final class MathUtil {

	/** Decimals kept by {@link #round(double)}, enough for option and FX ticks. */
	private static final int DEFAULT_SCALE = 8;

	private MathUtil() {
	}

	/** 四舍五入到8位小数，去掉价格运算中的浮点误差，如 100.0 - 0.2*2 = 99.6 */
	public static double round(double v) {
		return round(v, DEFAULT_SCALE);
	}

	/** 四舍五入到scale位小数（half-up），NaN与无穷大原样返回 */
	public static double round(double v, int scale) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return v;
		}
		// Rounding in BigDecimal avoids binary error: 1.005 rounds to 1.01 at scale 2, because its
		// decimal form is exactly 1.005.
		return decimal(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** 四舍五入到2位小数，用于显示 */
	public static double round2(double v) {
		return round(v, 2);
	}

	/** 小数位数，如 0.2 得 1，0.01 得 2，5 得 0 */
	public static int scale(double v) {
		// stripTrailingZeros turns 500.0 into 5E+2 with scale -2, hence the max with 0.
		return Math.max(decimal(v).stripTrailingZeros().scale(), 0);
	}

	/** a/b 四舍五入到scale位小数 */
	public static double div(double a, double b, int scale) {
		return decimal(a).divide(decimal(b), scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 向下取到step的整数倍，如 100.23 按 0.2 得 100.2。v is first rounded to 8 decimals, so binary
	 * error such as 100.19999999999999 still gives 100.2.
	 */
	public static double lower(double v, double step) {
		BigDecimal s = decimal(step);
		// Example with v = 100.23 and step 0.2: 100.23 / 0.2 = 501.15, which floors to 501, and
		// 501 × 0.2 gives 100.2. Negative values floor toward minus infinity.
		BigDecimal n = decimal(v).setScale(DEFAULT_SCALE, RoundingMode.HALF_UP).divide(s, 0, RoundingMode.FLOOR);
		return n.multiply(s).doubleValue();
	}

	public static int min(int a, int b) {
		return Math.min(a, b);
	}

	public static double min(double... values) {
		// An empty argument list throws ArrayIndexOutOfBoundsException, and the first value is
		// harmlessly compared with itself.
		double r = values[0];
		for (double v : values) {
			r = Math.min(r, v);
		}
		return r;
	}

	public static double max(double... values) {
		double r = values[0];
		for (double v : values) {
			r = Math.max(r, v);
		}
		return r;
	}

	public static int max(int... values) {
		int r = values[0];
		for (int v : values) {
			r = Math.max(r, v);
		}
		return r;
	}

	public static double abs(double v) {
		return Math.abs(v);
	}

	/** 最新n个元素之和 */
	public static double sum(DoubleSeries s, int n) {
		double r = 0;
		for (int i = 0; i < n; i++) {
			r += s.get(i);
		}
		return r;
	}

	public static double sum(double... values) {
		double r = 0;
		for (double v : values) {
			r += v;
		}
		return r;
	}

	/** 最新n个元素的平均值 */
	public static double avg(DoubleSeries s, int n) {
		return sum(s, n) / n;
	}

	/** 全部元素的最大公约数，至少为1 */
	public static int gcd(int... values) {
		// Folds Euclid's algorithm over the values. gcd(0, v) is |v|, so starting r at 0 picks up
		// the first value. For 12 and 18: 12 % 18 = 12, then 18 % 12 = 6, then 12 % 6 = 0, giving
		// 6. No values, or all zeros, leave 0, which is raised to 1.
		int r = 0;
		for (int v : values) {
			int a = Math.abs(r), b = Math.abs(v);
			while (b != 0) {
				int t = a % b;
				a = b;
				b = t;
			}
			r = a;
		}
		return Math.max(r, 1);
	}

	/** 组合数 C(n,k) = n!/(k!(n-k)!) */
	public static double combin(int n, int k) {
		// Using the smaller of k and n-k shortens the loop, and each partial product stays a whole
		// number, e.g. C(5,2): 1×4/1 = 4, then 4×5/2 = 10.
		k = Math.min(k, n - k);
		double r = 1;
		for (int i = 1; i <= k; i++) {
			r = r * (n - k + i) / i;
		}
		return r;
	}

	/** n的阶乘，n为负数时返回NaN */
	public static double fact(int n) {
		if (n < 0) {
			return Double.NaN;
		}
		double r = 1;
		for (int i = 2; i <= n; i++) {
			r *= i;
		}
		return r;
	}

	/** 小数部分 x - floor(x)，如 -1.5 得 0.5 */
	public static double fracPart(double v) {
		return v - Math.floor(v);
	}

	/** 按绝对值向上取最近的奇数（Excel ODD），如 2 得 3，-2 得 -3，0 得 1 */
	public static double odd(double v) {
		double r = Math.ceil(Math.abs(v));
		if (r % 2 == 0) {
			r += 1;
		}
		return v < 0 ? -r : r;
	}

	/** 按绝对值向上取最近的偶数（Excel EVEN），如 3 得 4，-3 得 -4，0 得 0 */
	public static double even(double v) {
		if (v == 0) {
			return 0.0;
		}
		double significance = Math.signum(v) * 2.0;
		// Dividing by the signed significance makes ceil round away from zero: -3 / -2 = 1.5, ceil
		// gives 2, and 2 × -2 is -4.
		return Math.ceil(v / significance) * significance;
	}

	/** 向上舍入到significance的倍数（Excel CEILING） */
	public static double ceilingForNum(double v, double significance) {
		BigDecimal s = decimal(significance);
		return decimal(v).divide(s, 0, RoundingMode.CEILING).multiply(s).doubleValue();
	}

	/** 向下舍入到significance的倍数（Excel FLOOR） */
	public static double floorForNum(double v, double significance) {
		BigDecimal s = decimal(significance);
		return decimal(v).divide(s, 0, RoundingMode.FLOOR).multiply(s).doubleValue();
	}

	/** 最小二乘法拟合直线的斜率，points[i] = {x, y} */
	public static double slope(double[][] points) {
		int n = points.length;
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (double[] p : points) {
			sx += p[0];
			sy += p[1];
			sxx += p[0] * p[0];
			sxy += p[0] * p[1];
		}
		// If every x is equal, the denominator is zero and the result is NaN or infinite.
		return (n * sxy - sx * sy) / (n * sxx - sx * sx);
	}

	/** The shortest decimal form of v, so 0.2 is 0.2 and not its binary value. */
	private static BigDecimal decimal(double v) {
		// A NaN or infinite v makes this throw NumberFormatException, which is why round checks
		// for them first.
		return new BigDecimal(Double.toString(v));
	}
}
