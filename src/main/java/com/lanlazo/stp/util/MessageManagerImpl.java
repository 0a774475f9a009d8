/*
 * Looks up localized strings in a ResourceBundle that is set after construction. Whenever no
 * bundle is set or the lookup fails, it falls back to the caller's default, which is null for the
 * one-argument form.
 */
package com.lanlazo.stp.util;

import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消息管理,用于获取正在使用语言的信息。需要国际化的消息要统一放在国际化消息文件中。
 */
public class MessageManagerImpl implements MessageManager {

	/** 版本编号 */
	private static final long serialVersionUID = -7715367761586163046L;

	/** 输出日志 */
	private static Log log = LogFactory.getLog(MessageManagerImpl.class);

	/** 资源文件 */
	private ResourceBundle bundle;

	@Override
	public String getString(String key) {
		return getString(key, null);
	}

	@Override
	public String getString(String key, String defaultValue) {
		try {
			if (this.bundle == null) {
				return defaultValue;
			}
			String value = this.bundle.getString(key);
			return value;
		} catch (Throwable e) {
			// A missing key or a null key is logged at warn level and answered with the default
			// instead of being thrown.
			log.warn(e);
			return defaultValue;
		}
	}

	/**
	 * 获取国际化消息文件
	 */
	public ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * 设置国际化消息文件
	 */
	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

}
