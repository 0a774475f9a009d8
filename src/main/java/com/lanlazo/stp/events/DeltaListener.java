package com.lanlazo.stp.events;

import com.lanlazo.stp.CommonEventListener;
import com.lanlazo.stp.entity.DeltaStats;
import com.lanlazo.stp.strategy.IBaseStrategy;

import java.util.Map;

/**
 * 新增Delta监听器
 */
public interface DeltaListener extends CommonEventListener {

	/**
	 * 新增Delta时响应
	 * @param strategy 策略实例
	 * @param deltaStatsMap 变更前的Delta统计数据, key=合约月份
	 * @param newDeltaStats 变更后的Delta统计数据
	 */
	void onNewDelta(IBaseStrategy strategy, Map<Integer, DeltaStats> deltaStatsMap, DeltaStats newDeltaStats);
}
