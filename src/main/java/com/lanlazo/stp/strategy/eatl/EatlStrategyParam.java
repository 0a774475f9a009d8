/*
 * Breakeven arbitrage settings that add no fields and reuse every two-leg option from
 * TwoLegStrategyParam.
 */
package com.lanlazo.stp.strategy.eatl;

import com.lanlazo.stp.strategy.TwoLegStrategyParam;

/**
 * 盈亏平衡点套利策略配置类。
 * 
 */
public class EatlStrategyParam extends TwoLegStrategyParam {
	private static final long serialVersionUID = -7706883166808683937L;
}
