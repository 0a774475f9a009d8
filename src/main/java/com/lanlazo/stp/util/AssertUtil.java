/*
 * Argument checks that throw IllegalArgumentException: a double array or DoubleSeries must hold at
 * least n values, and a double array must be non-null and non-empty.
 */
package com.lanlazo.stp.util;

/**
 * 断言工具类
 *
 */
public class AssertUtil {
	public static void assertExpectedSizeOfArray(double[] x, int n){
		if(x.length < n){
			throw new IllegalArgumentException("非法参数:x.length="+x.length+", n="+n);
		}
	}
	
	public static void assertExpectedSizeOfArray(DoubleSeries x, int n){
		if(x.size() < n){
			throw new IllegalArgumentException("非法参数:x.length="+x.size()+", n="+n);
		}
	}
	
	/**
	 * 断言double arr不为空
	 * @param arr
	 * @param errorMsg
	 */
	public static void assertDoubleArrayNotEmpty(double[] arr,String errorMsg){
		if(arr == null || arr.length == 0)
			throw new IllegalArgumentException(errorMsg);
	}
}
