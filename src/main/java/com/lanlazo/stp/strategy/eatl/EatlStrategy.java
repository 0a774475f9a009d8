package com.lanlazo.stp.strategy.eatl;

import com.lanlazo.stp.strategy.ArbitrageStrategy;

/**
 * 盈亏平衡点套利策略接口。
 * 
 */
public interface EatlStrategy extends ArbitrageStrategy {

}
