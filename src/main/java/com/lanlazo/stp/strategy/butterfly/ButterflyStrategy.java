package com.lanlazo.stp.strategy.butterfly;

import com.lanlazo.stp.strategy.ArbitrageStrategy;

/**
 * 蝶式价差套利策略接口。
 * 
 */
public interface ButterflyStrategy extends ArbitrageStrategy {

}
