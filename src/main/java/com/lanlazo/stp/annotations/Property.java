package com.lanlazo.stp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识输出的属性
 * @deprecated 请使用 {@link In}{@link Out} {@link Event}
 * 
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Deprecated
public @interface Property {
	/**
	 * 该属性在UI上的进行设置时可编辑
	 * @return 在UI上的进可编辑
	 */
	boolean editable() default true;
}
