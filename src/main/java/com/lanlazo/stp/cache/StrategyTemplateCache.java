/*
 * Keeps a process-wide registry of strategy templates keyed by their implementor name, shared by
 * all threads through static methods. Templates are registered with add, looked up with get, and
 * dropped either by template or by name. getStrategyTemplates exposes the backing map itself.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.strategy.StrategyTemplate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 策略模板列表缓存管理类 */
public class StrategyTemplateCache 
{
	/** 策略模板列表容器，用于支持多线程访问 */
	private static final Map<String, StrategyTemplate> strategyTemplates = new ConcurrentHashMap<String, StrategyTemplate>();
	/** 日志记录器 */
	private static Log log = LogFactory.getLog(StrategyTemplateCache.class);

	/**
	 * 添加一个策略模板
	 * 
	 * @param strategyTemplate 策略模板实例对象
	 */
	public static void add(StrategyTemplate strategyTemplate)
	{
		// A second template with the same implementor replaces the first. ConcurrentHashMap
		// rejects null keys, so a null implementor makes put throw NullPointerException.
		if (strategyTemplate != null)
			strategyTemplates.put(strategyTemplate.getImplementor(),
					strategyTemplate);
	}

	/**
	 * 根据策略实现类的名称获取其对应的策略模板
	 * 
	 * @param implementor 策略实现类的名称
	 * @return 返回策略模板实例对象，如果未找到则返回null
	 */
	public static StrategyTemplate get(String implementor)
	{
		StrategyTemplate obj = strategyTemplates.get(implementor);
		// A miss is only logged, so callers must handle the null result.
		if (obj == null)
		{
			log.warn("未找到策略模板:" + implementor);
		}
		return obj;
	}

	/**
	 * 删除一个策略模板
	 * 
	 * @param strategyTemplate 要删除的策略模板实例对象
	 */
	public static void remove(StrategyTemplate strategyTemplate)
	{
		if (strategyTemplate != null)
			strategyTemplates.remove(strategyTemplate.getImplementor());
	}

	/**
	 * 根据策略实现类名称删除一个策略模板
	 * 
	 * @param implementor 要删除的策略模板的策略实现类名称
	 */
	public static void remove(String implementor)
	{
		if (implementor != null)
			strategyTemplates.remove(implementor);
	}

	/**
	 * 获取全部策略模板列表
	 * 
	 * @return 返回策略模板列表
	 */
	public static Map<String, StrategyTemplate> getStrategyTemplates()
	{
		return strategyTemplates;
	}
}
