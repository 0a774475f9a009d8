package com.lanlazo.stp.monitor;

import com.lanlazo.stp.cache.SystemPropertiesCache;
import com.lanlazo.stp.loader.CustomClassLoader;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.StrategyManager;
import com.lanlazo.stp.strategy.StrategyProxy;
import com.lanlazo.stp.strategy.StrategyProxyFactory;
import com.lanlazo.stp.strategy.StrategyStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads back the .sty files StySerialMachine writes, at the start: each strategy is registered with
 * the manager after the sub-strategies it holds, and brought back to the status it was written in.
 */
public class StyDeserialMachine {
	private static final Log log = LogFactory.getLog(StyDeserialMachine.class);

	private final StrategyManager strategyManager;

	public StyDeserialMachine(StrategyManager strategyManager) {
		this.strategyManager = strategyManager;
	}

	/**
	 * Restores the stored strategies of every user of the system properties.
	 */
	public void restoreAll() {
		for (String userName : SystemPropertiesCache.getAllUsers().keySet()) {
			Map<String, File> files = SerializableMonitor.getInstance().getDeserialByUserName(userName);
			if (files != null) {
				restore(userName, files);
			}
		}
	}

	/**
	 * A file that cannot be read, or a strategy the manager refuses, is logged and skipped.
	 */
	public void restore(String userName, Map<String, File> files) {
		Map<String, IBaseStrategy> read = new LinkedHashMap<String, IBaseStrategy>();
		for (File file : new HashSet<File>(files.values())) {
			try {
				IBaseStrategy sty = readFile(file);
				read.put(sty.getStrategyId(), sty);
			} catch (Throwable e) {
				log.error("策略反序列化失败:" + file, e);
			}
		}
		for (IBaseStrategy sty : read.values()) {
			try {
				register(userName, sty, read);
			} catch (Throwable e) {
				log.error("策略恢复失败:[username=" + userName + ",id=" + sty.getStrategyId() + "]", e);
			}
		}
	}

	public IBaseStrategy readFile(File file) throws Exception {
		try (ObjectInputStream is = new StyObjectInputStream(new FileInputStream(file))) {
			return (IBaseStrategy) is.readObject();
		}
	}

	/**
	 * Sub-strategies first: a field holding one gets a proxy on the registered sub-strategy, which
	 * is its own file's copy when there is one, else the copy inside this strategy's file.
	 */
	private IBaseStrategy register(String userName, IBaseStrategy sty, Map<String, IBaseStrategy> read)
			throws Exception {
		IBaseStrategy registered = strategyManager.findByUserAndStrategyId(userName, sty.getStrategyId());
		if (registered != null) {
			return registered;
		}
		for (Field field : sty.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			Object obj = field.get(sty);
			if (obj instanceof IBaseStrategy && !Modifier.isStatic(field.getModifiers())) {
				boolean proxied = Proxy.isProxyClass(obj.getClass());
				IBaseStrategy sub = StrategyProxy.unwrap((IBaseStrategy) obj);
				IBaseStrategy own = read.get(sub.getStrategyId());
				sub = register(userName, own != null ? own : sub, read);
				field.set(sty, proxied ? StrategyProxyFactory.createStrategyProxy(sub, strategyManager) : sub);
			}
		}
		// The manager's holder sets CREATED, so the written status is read first.
		StrategyStatus status = sty.getStrategyStatus();
		sty.afterDeserialize();
		strategyManager.createDeserialSty(userName, sty);
		log.info("策略恢复完成:[username=" + userName + ",id=" + sty.getStrategyId() + ",status=" + status + "]");
		if (status == StrategyStatus.STARTED || status == StrategyStatus.PAUSED || status == StrategyStatus.PAUSING) {
			try {
				strategyManager.start(userName, sty.getStrategyId());
				if (status != StrategyStatus.STARTED) {
					strategyManager.pause(userName, sty.getStrategyId());
				}
			} catch (Throwable e) {
				log.warn("恢复的策略未能启动:" + sty.getStrategyId(), e);
			}
		}
		return sty;
	}

	/**
	 * Resolves a custom strategy class through the CustomClassLoader registered for it, and the
	 * other classes of its file through the same loader when the default lookup fails.
	 */
	private static class StyObjectInputStream extends ObjectInputStream {
		private ClassLoader customLoader;

		StyObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			CustomClassLoader loader = CustomClassLoader.getClassLoader(desc.getName());
			if (loader != null) {
				customLoader = loader;
				return Class.forName(desc.getName(), false, loader);
			}
			try {
				return super.resolveClass(desc);
			} catch (ClassNotFoundException e) {
				if (customLoader == null) {
					throw e;
				}
				return Class.forName(desc.getName(), false, customLoader);
			}
		}
	}
}
