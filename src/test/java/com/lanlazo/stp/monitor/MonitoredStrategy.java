package com.lanlazo.stp.monitor;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Out;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;
import com.lanlazo.stp.trader.OrderRelevant;

/**
 * Trades once, on its first tick: buys its lots at the tick's price, and places a buy at its rest
 * price (which the gateway leaves open) and cancels it. It counts its ticks (an output).
 */
@Strategy(name = "monitored", version = "1.0")
public class MonitoredStrategy extends BaseStrategy {
	private static final long serialVersionUID = 1L;

	@In(label = "lots")
	int lots;
	@In(label = "rest price")
	double restPrice;
	@Out(label = "ticks")
	volatile int ticks;
	volatile boolean traded;
	volatile OrderRelevant rest;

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
	public void processMD(MD md) {
		ticks++;
		if (traded) {
			return;
		}
		traded = true;
		if (lots > 0) {
			orderInsert(md.getContractCode(), md.getLatestPrice(), lots, 1, 1);
		}
		if (restPrice > 0) {
			rest = orderInsert(md.getContractCode(), restPrice, 1, 1, 1);
			orderCancelAsyn(rest);
		}
	}

	@Override
	public void processBar(Bar bar, BarSeries barSeries) {
	}
}
