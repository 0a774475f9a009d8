package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.ControlRef;
import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;

/**
 * A strategy whose input refers to the control of a field that is no input.
 */
@Strategy(name = "bad", version = "1.0")
public class BadAnnotationStrategy extends BaseStrategy {
	private static final long serialVersionUID = 1L;

	@In
	@ControlRef(field = "missing")
	int period;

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
