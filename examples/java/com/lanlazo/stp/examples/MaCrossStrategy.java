/*
 * setBarCycles asks for one-minute bars of the first contract, setIndicators builds a fast and a
 * slow _MA on those bars from the fast and slow fields, and processBar compares their results with
 * those kept from the previous bar. The fields must hold the user's values before setIndicators
 * runs, and processBar needs both indicators set by then.
 */
package com.lanlazo.stp.examples;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.IntegerValidator;
import com.lanlazo.stp.annotations.NumberRangeValidator;
import com.lanlazo.stp.annotations.Out;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.annotations.Validations;
import com.lanlazo.stp.common.indicator._MA;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.strategy.BaseStrategy;

/**
 * An example strategy, as a user writes one: on each one-minute bar of its contract it takes a fast
 * and a slow moving average of the closes, buys when the fast one crosses above the slow one and
 * sells when it crosses below.
 */
@Strategy(name = "MA cross", version = "1.0", desc = "Moving averages of one-minute closes; trades their crosses")
public class MaCrossStrategy extends BaseStrategy {
	private static final long serialVersionUID = 1L;

	@In(label = "Fast period", sequence = 1, updatable = false)
	@Validations(integerValidators = @IntegerValidator, numberRangeValidators = @NumberRangeValidator(min = 1, max = 100))
	private int fast = 3;

	@In(label = "Slow period", sequence = 2, updatable = false)
	@Validations(integerValidators = @IntegerValidator, numberRangeValidators = @NumberRangeValidator(min = 2, max = 200))
	private int slow = 5;

	@In(label = "Lots", sequence = 3)
	@Validations(integerValidators = @IntegerValidator, numberRangeValidators = @NumberRangeValidator(min = 1, max = 10))
	private int lots = 1;

	/**
	 * Both start as NaN, and any comparison with NaN is false, so the first bar that gets past the
	 * check only records the averages and never trades.
	 */
	@Out(label = "Fast MA", sequence = 1)
	private double fastValue = Double.NaN;

	@Out(label = "Slow MA", sequence = 2)
	private double slowValue = Double.NaN;

	private _MA fastMA;
	private _MA slowMA;

	@Override
	public void initialize(String[] contractCodes) {
	}

	@Override
	public void setBarCycles(String[] contractCodes) {
		importBarCycle(contractCodes[0], "1m");
	}

	@Override
	public void setIndicators(String[] contractCodes) {
		fastMA = (_MA) importIndicator(new _MA(fast), contractCodes[0], "1m");
		slowMA = (_MA) importIndicator(new _MA(slow), contractCodes[0], "1m");
	}

	@Override
	public void processBar(Bar bar, BarSeries barSeries) {
		// Only the slow average's readiness is checked before both results are read.
		if (!slowMA.isCalculated()) {
			return;
		}
		double f = fastMA.getSubIndicatorResult();
		double s = slowMA.getSubIndicatorResult();
		// Example: last bar fast 10.0, slow 10.5, this bar fast 10.8, slow 10.6, so it buys lots;
		// had the last bar's averages been equal, either direction could fire.
		if (fastValue <= slowValue && f > s) {
			buy(lots);
		} else if (fastValue >= slowValue && f < s) {
			sell(lots);
		}
		fastValue = f;
		slowValue = s;
	}
}
