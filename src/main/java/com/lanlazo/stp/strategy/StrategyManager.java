/*
 * Interface for looking up strategies by user ID and strategy ID and for creating, updating,
 * restarting and removing them. Several operations come in pairs, where one overload additionally
 * takes a listener for relation or edit events.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.events.StrategyEditListener;
import com.lanlazo.stp.events.StrategyRelationListener;

import java.io.Serializable;
import java.util.List;

/**
 * 策略管理。findXxx方法不会修改Strategy的状态，以下方法会改变Strategy的状态<br>
 * <ol>
 * <li>start</li>
 * <li>restartByParam</li>
 * <li>restart</li>
 * <li>pause</li>
 * <li>stop</li>
 * </ol>
 */
public interface StrategyManager extends Serializable {
	String findUserByStrategyId(String strategyId);

	List<IBaseStrategy> findAll();

	/**
	 * Returns the strategies the filter accepts.
	 */
	List<IBaseStrategy> findAll(StrategyFilter strategFilter);

	List<IBaseStrategy> findByUser(String userId);

	IBaseStrategy findByStrategyId(String strategyId);

	IBaseStrategy findByUserAndStrategyId(String userId, String strategyId);

	/**
	 * The listener overload lets a caller observe the strategy's relation events once it has been
	 * created.
	 */
	IBaseStrategy create(String userId, IBaseStrategy strategy);

	IBaseStrategy create(String userId, IBaseStrategy strategy, StrategyRelationListener strategyLifeListener);

	/**
	 * 创建磁盘序列化策略
	 * 
	 * @param userName
	 * @param strategy
	 */
	IBaseStrategy createDeserialSty(String userName, IBaseStrategy strategy);

	/**
	 * @param userId
	 * @param strategyParam
	 */
	void update(String userId, StrategyParam strategyParam);

	/**
	 * @param userId
	 * @param strategyParam
	 * @param listener
	 */
	void update(String userId, StrategyParam strategyParam, StrategyEditListener listener);

	IBaseStrategy start(String userId, String strategyId);

	/**
	 * Restarts from a parameter object, whereas restart takes an existing strategy instance.
	 */
	IBaseStrategy restartByParam(String userId, StrategyParam strategyParam);

	IBaseStrategy restartByParam(String userId, StrategyParam strategyParam, StrategyRelationListener strategyLifeListener);

	IBaseStrategy restart(String userId, IBaseStrategy strategy);

	IBaseStrategy restart(String userId, IBaseStrategy strategy, StrategyRelationListener strategyLifeListener);

	IBaseStrategy pause(String userId, String strategyId);

	IBaseStrategy stop(String userId, String strategyId);

	IBaseStrategy remove(String userId, String strategyId);

}
