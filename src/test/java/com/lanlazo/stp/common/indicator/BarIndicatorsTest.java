package com.lanlazo.stp.common.indicator;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.indicator.BarIndicator;
import com.lanlazo.stp.indicator.IndicatorManager;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.MDBook;
import com.lanlazo.stp.market.Unit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bar indicators, registered with an IndicatorManager and fed a series of six bars
 * (high, low, open, close): 12/8/9/10, 13/9/10/12, 14/10/12/11, 15/7/11/8, 11/6/8/10, 13/9/10/12.
 */
public class BarIndicatorsTest {

	private static final double[][] BARS = { { 12, 8, 9, 10 }, { 13, 9, 10, 12 }, { 14, 10, 12, 11 }, { 15, 7, 11, 8 },
			{ 11, 6, 8, 10 }, { 13, 9, 10, 12 } };

	private static final double E = 1e-9;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.fresh();
	}

	/** Feeds the first count bars through the manager, as closed bars of one cycle. */
	private static <T extends BarIndicator> T feed(T indicator, int count) {
		BarCycle cycle = new BarCycle("cu2601", Unit.MINUTE, 1);
		MDBook book = new MDBook();
		IndicatorManager manager = new IndicatorManager();
		manager.setMDBook(book);
		manager.addIndicator(indicator, cycle);
		for (int i = 0; i < count; i++) {
			Bar bar = new Bar(BARS[i][0], BARS[i][1], BARS[i][2], BARS[i][3]);
			bar.setBarCycle(cycle);
			bar.setIndex(i);
			book.addBarInSeries(bar);
			manager.updateIndicators(bar);
		}
		return indicator;
	}

	/** MA(3) of the closes 11, 8, 10 at bar 5 and of 8, 10, 12 at bar 6 (the running form). */
	@Test
	public void movingAverage() {
		assertEquals(29 / 3.0, feed(new _MA(3), 5).getSubIndicatorResult(), E);
		assertEquals(10, feed(new _MA(3), 6).getSubIndicatorResult(), E);
	}

	/** EMA(3) weighs the close by 2/4: 10, 11, 11, 9.5, 9.75, 10.875. */
	@Test
	public void exponentialMovingAverage() {
		assertEquals(10.875, feed(new _EMA(3), 6).getSubIndicatorResult(), E);
	}

	/**
	 * MACD(2,3,2) at bar 3: EMA2 = 100/9 and EMA3 = 11 give diff 1/9; dea = (2 * 1/9 + 2/9) / 3 =
	 * 4/27; macd = 2 * (1/9 - 4/27) = -2/27.
	 */
	@Test
	public void macd() {
		_MACD macd = feed(new _MACD(2, 3, 2), 3);
		assertEquals(1 / 9.0, macd.getSubIndicatorResult("diff"), E);
		assertEquals(4 / 27.0, macd.getSubIndicatorResult("dea"), E);
		assertEquals(-2 / 27.0, macd.getSubIndicatorResult("macd"), E);
	}

	/**
	 * KDJ(3,3,3), K and D smoothed by 2/4: rsv 50, 12.5, 44.44, 66.67 from bar 3 give K 50, 31.25,
	 * 37.847, 52.257 and D 50, 40.625, 39.236, 45.747; J = 3K - 2D.
	 */
	@Test
	public void kdj() {
		_KDJ kdj = feed(new _KDJ(3, 3, 3), 4);
		assertEquals(31.25, kdj.getK(), E);
		assertEquals(40.625, kdj.getD(), E);
		assertEquals(12.5, kdj.getJ(), E);
	}

	/**
	 * DMI(2,2) at bar 6: TR sums 5 + 4 = 9, +DM 0 + 2, -DM 1 + 0, so +DI 22.22 and -DI 11.11; DX
	 * 100 then 33.33 give ADX 66.67; the ADX before was 75, so ADXR is 70.83.
	 */
	@Test
	public void dmi() {
		_DMI dmi = feed(new _DMI(2, 2), 6);
		assertEquals(200 / 9.0, dmi.getPdi(), E);
		assertEquals(100 / 9.0, dmi.getMdi(), E);
		assertEquals(200 / 3.0, dmi.getAdx(), E);
		assertEquals((200 / 3.0 + 75) / 2, dmi.getAdxr(), E);
	}

	/** WMS(3) at bar 6: high 15, low 6, close 12 give (15 - 12) / 9 * 100. */
	@Test
	public void williams() {
		assertEquals(100 / 3.0, feed(new _WMS(3), 6).getSubIndicatorResult(), E);
	}
}
