/*
 * Butterfly spread arbitrage settings that add no fields and rely entirely on
 * MultipleStrategyParam.
 */
package com.lanlazo.stp.strategy.butterfly;

import com.lanlazo.stp.strategy.MultipleStrategyParam;

/**
 * 蝶式价差套利策略配置类。
 * 
 */
public class ButterflyStrategyParam extends MultipleStrategyParam {
	private static final long serialVersionUID = -8499372032732933245L;
}
