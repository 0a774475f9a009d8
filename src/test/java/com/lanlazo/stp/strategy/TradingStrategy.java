package com.lanlazo.stp.strategy;

import com.lanlazo.stp.annotations.In;
import com.lanlazo.stp.annotations.Out;
import com.lanlazo.stp.annotations.Strategy;
import com.lanlazo.stp.common.indicator._MA;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarSeries;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.Unit;
import com.lanlazo.stp.market.VIXEvent;
import com.lanlazo.stp.trader.OrderRelevant;

/**
 * Counts its ticks and one-minute bars, computes two moving averages of the closes and buys or
 * sells one lot when they cross. With a rest price it places a buy at that price on its first tick
 * and cancels it on its first bar; with a TWAP volume it buys that volume by TWAP from its first
 * tick over two minutes, in two child orders. With a position code it keeps its positions in the
 * local files of that code, and its bar count in its saved data. With history it asks for the
 * history of its day bars. With an XCube indicator it counts the VIX values it gets.
 */
@Strategy(name = "trading", version = "1.0")
public class TradingStrategy extends BaseStrategy {
	private static final long serialVersionUID = 1L;

	@In(label = "fast")
	int fast = 1;
	@In(label = "slow")
	int slow = 2;
	@In(label = "rest price")
	double restPrice;
	@In(label = "TWAP volume")
	int twapVol;
	@In(label = "position code")
	String positionSn;
	@In(label = "history")
	boolean history;
	@In(label = "XCube indicator")
	String xcube;
	@Out(label = "ticks")
	volatile int ticks;
	@Out(label = "bars")
	volatile int bars;
	@Out(label = "orders")
	volatile int orders;
	volatile int historyBars;
	volatile int vix;
	volatile double fastValue = Double.NaN;
	volatile double slowValue = Double.NaN;
	private _MA fastMA;
	private _MA slowMA;
	volatile OrderRelevant rest;
	volatile TwapTask twap;

	@Override
	public void initialize(String[] contractCodes) {
		setProcessLatestMDOnly(false);
		setProcessLatestBarOnly(false);
		if (positionSn != null) {
			setProperty("position.sn", positionSn);
			loadLocalPosition(positionSn);
		}
		if (history) {
			setProperty("query.history", true);
			importBarCycle(contractCodes[0], "1d");
		}
		if (xcube != null) {
			importXCubeIndicator(xcube);
		}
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
	public void processMD(MD md) {
		if (ticks++ > 0) {
			return;
		}
		if (restPrice > 0) {
			rest = orderInsert(md.getContractCode(), restPrice, 1, 1, 1);
		}
		if (twapVol > 0) {
			twap = twap(md.getContractCode(), twapVol, 1, 1, md.getTimeStamp(), Cycle.valueOf("2m"), 2, 1, 100);
		}
	}

	@Override
	public void onVIX(VIXEvent event) {
		vix++;
		super.onVIX(event);
	}

	@Override
	public void processBar(Bar bar, BarSeries barSeries) {
		if (bar.isHistory()) {
			historyBars++;
		}
		if (bar.getBarCycle().getUnit() == Unit.DAY) {
			return;
		}
		bars++;
		saveData("bars", bars);
		if (rest != null && rest.isUnfinished()) {
			orderCancelAsyn(rest);
		}
		if (!slowMA.isCalculated()) {
			return;
		}
		double f = fastMA.getSubIndicatorResult();
		double s = slowMA.getSubIndicatorResult();
		if (fastValue <= slowValue && f > s) {
			buy(1);
			orders++;
		} else if (fastValue >= slowValue && f < s) {
			sell(1);
			orders++;
		}
		fastValue = f;
		slowValue = s;
	}
}
