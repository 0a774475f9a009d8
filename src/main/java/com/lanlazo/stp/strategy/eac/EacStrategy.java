package com.lanlazo.stp.strategy.eac;

import com.lanlazo.stp.strategy.ArbitrageStrategy;

/**
 * EAC策略接口。
 * 
 */
public interface EacStrategy extends ArbitrageStrategy {

}
