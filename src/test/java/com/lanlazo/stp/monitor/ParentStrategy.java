/*
 * Declares a strategy named parent with two inputs typed IBaseStrategy and marked @SubStrategy, so
 * other strategies can be set into them as its sub-strategies. Every callback it overrides is
 * empty, so it neither trades nor computes anything of its own.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.annotations.SubStrategy;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.strategy.IBaseStrategy;

/**
 * A strategy that holds a sub-strategy, or two, given by their ids, and does nothing else.
 */
@Strategy(name = "parent", version = "1.0")
public class ParentStrategy extends BaseStrategy {
	private static final long serialVersionUID = 1L;

	@In(label = "child")
	@SubStrategy
	IBaseStrategy child;
	@In(label = "second")
	@SubStrategy
	IBaseStrategy second;

	@Override
	public void initialize(String[] contractCodes) {
	}

	@Override
	public void setBarCycles(String[] contractCodes) {
	}

	@Override
	public void setIndicators(String[] contractCodes) {
	}

	@Override
	public void processBar(Bar bar, BarSeries barSeries) {
	}
}
