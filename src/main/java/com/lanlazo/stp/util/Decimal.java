/*
 * Holds a BigDecimal that every constructor rescales to 10 decimals, rounding toward negative
 * infinity. Every arithmetic method computes on the BigDecimal values and wraps the result in a
 * new Decimal, so the result is floored back to 10 decimals and the receiver is left unchanged.
 * double and float inputs go through their shortest decimal string instead of their exact binary
 * value. toString shows four decimals.
 */
package com.lanlazo.stp.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;

/**
 * 封装BigDecimal的一些方法,方便toString格式化,四则运算
 * <p/>
 */
public class Decimal implements Comparable<Decimal>,Serializable,Cloneable{

	private static final long serialVersionUID = -4601245451479353684L;
    
	private BigDecimal value;

	public Decimal(int val) {
		value = new BigDecimal(val);
		value = value.setScale(scale, BigDecimal.ROUND_FLOOR);
	}

	public Decimal(long val) {
		value = new BigDecimal(val);
		value = value.setScale(scale, BigDecimal.ROUND_FLOOR);
	}

	/**
	 * Example: 0.3 as a double is slightly below 0.3, so new BigDecimal(0.3) would floor to
	 * 0.2999999999; the string route gives 0.3000000000.
	 */
	public Decimal(double val) {
		value = new BigDecimal(String.valueOf(val));
		value = value.setScale(scale, BigDecimal.ROUND_FLOOR);
	}
	
	public Decimal(float val) {
		value = new BigDecimal(String.valueOf(val));
		value = value.setScale(scale, BigDecimal.ROUND_FLOOR);
	}
	public Decimal(BigDecimal val) {
		// Stores the given BigDecimal rescaled to 10 decimals; no copy is made if it already has that scale.
		value = val;
		value = value.setScale(scale, BigDecimal.ROUND_FLOOR);
	}
	/**
	 * Copies through the string form, producing a separate BigDecimal.
	 */
	public Decimal(Decimal val) {
		value = new BigDecimal(val.value.toString());
		value = value.setScale(scale, BigDecimal.ROUND_FLOOR);
	}
	
	public Decimal(String val) {
		value = new BigDecimal(val);
		value = value.setScale(scale, BigDecimal.ROUND_FLOOR);
	}
	
	/**
	 * Though declared after the constructors, this initializer runs before each constructor body,
	 * so every setScale call above sees 10.
	 */
	private int scale = 10;	// 小数位数

	public float floatValue() {
		return value.floatValue();
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	public int intValue() {
		return value.intValue();
	}

	public long longValue() {
		return value.longValue();
	}

	public Decimal add(Decimal addend) {
		return new Decimal(value.add(addend.value));
	}
	
	public Decimal add(double addend) {
		// Like the double constructor, this uses the shortest decimal form, so add(0.1) adds 0.1 and
		// the 10-decimal floor does not cut the result below it. The other double overloads below
		// do the same.
		return new Decimal(value.add(new BigDecimal(String.valueOf(addend))));
	}
	
	
	public Decimal subtract(Decimal subtrahend) {
		return new Decimal(value.subtract(subtrahend.value));
	}
	
	public Decimal subtract(double subtrahend) {
		return new Decimal(value.subtract(new BigDecimal(String.valueOf(subtrahend))));
	}

	/**
	 * Both operands have scale 10, so the exact product has scale 20 before flooring: 0.000001 ×
	 * 0.000001 = 1E-12 floors to 0, but its negative floors to -0.0000000001.
	 */
	public Decimal multiply(Decimal multiplier) {
		return new Decimal(value.multiply(multiplier.value));
	}
	
	public Decimal multiply(double multiplier) {
		return new Decimal(value.multiply(new BigDecimal(String.valueOf(multiplier))));
	}
	
	/**
	 * The quotient is rounded to 10 decimals toward negative infinity: 1/3 gives 0.3333333333 and
	 * -1/3 gives -0.3333333334; a zero divisor throws ArithmeticException.
	 */
	public Decimal divide(Decimal divisor) {
		return new Decimal(value.divide(divisor.value, scale, BigDecimal.ROUND_FLOOR));
	}

	public Decimal divide(double divisor) {
		return new Decimal(value.divide(new BigDecimal(String.valueOf(divisor)), scale, BigDecimal.ROUND_FLOOR));
	}
	
	/**
	 * BigDecimal.remainder keeps the dividend's sign; 3.125 remainder 1.05 is 3.125 − 2 × 1.05 =
	 * 1.025, which main prints as 1.0250.
	 */
	public Decimal remainder(Decimal divisor) {
		return new Decimal(value.remainder(divisor.value));
	}
	public Decimal remainder(double divisor) {
		return new Decimal(value.remainder(new BigDecimal(String.valueOf(divisor))));
	}
	
	public Decimal abs() {
		return new Decimal(value.abs());
	}
	
	public Decimal negate() {
		return new Decimal(value.negate());
	}
	
	/**
	 * Uses Newton's method at 34 significant digits, starting from n/2 and stopping when two
	 * estimates differ by at most 1E-12; for 4 the start value 2 is already exact, so the loop
	 * ends after one step.
	 */
	public Decimal sqrt() {
		 // 使用BigDecimal来管理数字计算
        BigDecimal bNum = value;
        
        // 负数和零求平方根返回0
        if (bNum.compareTo(BigDecimal.ZERO) <= 0) {
            return new Decimal(BigDecimal.ZERO);
        }
        
        // 选择一个接近的值
        BigDecimal x = bNum.divide(new BigDecimal("2"), MathContext.DECIMAL128);
        // 精度
        BigDecimal delta = new BigDecimal("0.000000000001");
        
        // The left operand x is read before the assignment runs, so this subtracts the new
        // estimate from the old one.
        while (x.subtract(x = sqrtIteration(x, bNum)).abs().compareTo(delta) > 0) {
        }
        return new Decimal(x);
	}

	private static BigDecimal sqrtIteration(BigDecimal x, BigDecimal n) {
        return x.add(n.divide(x, MathContext.DECIMAL128)).divide(new BigDecimal("2"), MathContext.DECIMAL128);
    }
	
	/**
	 * Formats to four decimals with DecimalFormat's default half-even rounding and no required
	 * integer digit, so 3.1415926777 prints 3.1416 and 0.5 prints .5000.
	 */
	public String toString(){
        DecimalFormat format = new DecimalFormat("###############.0000");
        return format.format(value);
	}
	public String toString(String formatString){
        DecimalFormat format = new DecimalFormat(formatString);
        return format.format(value);
	}	
	
	public BigDecimal value(){
		return this.value;
	}

	@Override
	public int compareTo(Decimal val) {
		return value.compareTo(val.value);
	}
	
	@Override
	public int hashCode() {
		return value.hashCode();
	}
	
	/**
	 * equals and hashCode follow BigDecimal. Every value is kept at 10 decimals, so 2.0 and 2.00
	 * are equal here, as compareTo says.
	 */
	@Override
	public boolean equals(Object o) {
		if(this==o) return true;
		if(o instanceof Decimal){
			Decimal other = (Decimal)o;
			return other.value.equals(value);
		}
		return false;
	}
	
	
	
    public static void main(String[] args) {
    	
    	// 余数和绝对值
        Decimal x1 = new Decimal("3.125");
        System.out.println(x1.remainder(1.05));
        Decimal x2 = new Decimal("3.125");
        System.out.println(x2.abs());
        System.out.println(x2.negate());
        
        

        
        // 测试平方根
        Decimal x3 = new Decimal("4");
        System.out.println("x3=" + x3.sqrt());
    	 
    	
        DecimalFormat dfDecimalFormat = new DecimalFormat("###.0000"); 
    	
        double f =       2959.6;
        double f1 =      2959.600001;
        
        double d = f;
        
    	System.out.println(d);
    	System.out.println(dfDecimalFormat.format(f1));
        
    	
    	
    	BigDecimal bigDecimal = new BigDecimal(dfDecimalFormat.format(f));
    	bigDecimal.setScale(4, BigDecimal.ROUND_FLOOR);
    	
    	System.out.println(f);
    	System.out.println(bigDecimal);
    	
    	System.out.println(f1);
    	
    	Decimal aBigDecimal = new Decimal("3.14159267777888899991111");
    	System.out.println("Decimal:"+ aBigDecimal);

    	Decimal aBigDecimal2 = new Decimal("3.1415");
    	// add returns a new Decimal that is discarded, so the next line prints aBigDecimal2
    	// unchanged as 3.1415.
    	aBigDecimal2.add(new Decimal(100));
    	System.out.println("Decimal:"+ aBigDecimal2);
    	
    	Decimal dc = new Decimal("88448771443952937700381110000");
    	Decimal dc2 = new Decimal("88448771443952937700381110000");
    	System.out.println(dc.equals(dc2));
    	System.out.println(dc.hashCode()==dc2.hashCode());
	}


}
