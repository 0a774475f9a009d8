/*
 * Marks a field to be shown as a check-box group whose options come from items; the select
 * attributes choose which options start ticked, by index, by key or all.
 */
package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 复选输入控件
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Check {
	
	int height() default 10;
	
	int width() default 100;
	
	boolean enabled() default true;

	boolean visible() default true;

	String tooltip() default "";
	
	boolean selectAll() default false;
	
	int[] selectIndexes() default {};
	
	String[] selectKeys() default {};

	Item[] items();
}
