/*
 * Uses reflection to collect every interface a class gets through its superclasses and
 * superinterfaces, and the fields or methods that carry a given annotation anywhere in its class
 * chain. hierarchy orders that chain from the topmost superclass down. A subclass member put later
 * under the same name therefore replaces the superclass one in the LinkedHashMap while keeping the
 * position of the first insertion.
 */
package com.lanlazo.stp.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 反射工具类 */
public final class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * 取得类实现的全部接口，包括父类及父接口实现的接口，去除重复，供Proxy使用。
	 */
	public static Class<?>[] getDeclaredInterfaces(Class<?> c) {
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			addInterfaces(k.getInterfaces(), interfaces);
		}
		return interfaces.toArray(new Class<?>[interfaces.size()]);
	}

	private static void addInterfaces(Class<?>[] from, Set<Class<?>> to) {
		for (Class<?> i : from) {
			// add returns false for an interface already collected, which stops the recursion from
			// walking a shared superinterface again.
			if (to.add(i)) {
				addInterfaces(i.getInterfaces(), to);
			}
		}
	}

	/**
	 * 取得带有指定注解的字段，以字段名为key，父类字段在前，按声明顺序。
	 */
	public static Map<String, Field> getFieldsByAnnotation(Class<?> c, Class<? extends Annotation> a) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		for (Class<?> k : hierarchy(c)) {
			for (Field field : k.getDeclaredFields()) {
				if (field.isAnnotationPresent(a)) {
					fields.put(field.getName(), field);
				}
			}
		}
		return fields;
	}

	/**
	 * 取得带有指定注解的方法，以方法名为key，父类方法在前，按声明顺序。
	 */
	public static Map<String, Method> getMethodsByAnnotation(Class<?> c, Class<? extends Annotation> a) {
		Map<String, Method> methods = new LinkedHashMap<String, Method>();
		for (Class<?> k : hierarchy(c)) {
			for (Method method : k.getDeclaredMethods()) {
				if (method.isAnnotationPresent(a)) {
					// Keys are bare names, so annotated overloads that share one name keep only
					// the last one getDeclaredMethods returns.
					methods.put(method.getName(), method);
				}
			}
		}
		return methods;
	}

	/** The class and its superclasses, Object excluded, topmost first. */
	private static List<Class<?>> hierarchy(Class<?> c) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			classes.add(0, k);
		}
		return classes;
	}
}
