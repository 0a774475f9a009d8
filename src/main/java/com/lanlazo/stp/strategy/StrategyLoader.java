package com.lanlazo.stp.strategy;

import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.biz.strategy.StrategyTemplate;

import java.util.List;
import java.util.Map;

public interface StrategyLoader {
	/**
	 * 清除所有无效的strategyParam.
	 * 
	 * @return List<StrategyTemplate>
	 */
	List<StrategyTemplate> removeAllInvalid();

	/**
	 * 加载并忽略所有已经实例化的StrategyParam
	 * 
	 * @return List<StrategyTemplate>
	 */
	List<StrategyTemplate> loadAllIgnoreExistent(Map<String, User> users);

	/**
	 * 通过name加载并创建实例
	 * 
	 * @param name strategy class simple name
	 * @return StrategyTemplate
	 */
	StrategyTemplate loadByClassName(String name, User user);


	/**
	 * Overload taking a separate userId in addition to user; className replaces the simple name
	 * parameter.
	 */
	StrategyTemplate loadByClassName(String className, String userId, User user);
}
