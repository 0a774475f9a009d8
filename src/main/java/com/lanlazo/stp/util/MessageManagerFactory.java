/*
 * Creates and caches one message manager per locale, each backed by the "message" resource bundle
 * for that locale.
 */
package com.lanlazo.stp.util;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 国际化消息工厂类
 */
public class MessageManagerFactory {

	/** 输出日志 */
	private static Log log = LogFactory.getLog(MessageManagerFactory.class);

	/** 缓存所有已经建立的 MessageManager */
	private static Map<Locale, MessageManager> all = new ConcurrentHashMap<Locale, MessageManager>();

	/**
	 * 根据传入的国际化标志获取相应的消息管理对象
	 * 
	 * @param locale
	 *            国际化标志
	 * @return 消息管理对象
	 */
	public static MessageManager getMessageManager(Locale locale) {
		if (locale == null) {
			throw new NullPointerException();
		}
		// The unlocked check keeps cached lookups lock-free. The recheck under the lock stops two
		// threads from loading the same locale twice.
		if (!all.containsKey(locale)) {
			synchronized (all) {
				if (!all.containsKey(locale)) {
					MessageManagerImpl newObj = new MessageManagerImpl();
					try {
						ResourceBundle bundle = ResourceBundle.getBundle(
								"message", locale);
						newObj.setBundle(bundle);
					} catch (Throwable e) {
						log.error(null, e);
					}
					all.put(locale, newObj);
				}
			}
		}
		return all.get(locale);
	}
}
