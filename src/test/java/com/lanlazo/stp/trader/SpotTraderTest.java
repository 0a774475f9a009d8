package com.lanlazo.stp.trader;

import org.junit.BeforeClass;
import org.junit.Test;

/** The trading jobs of SP spot (SpotTrader, GBK) against the spot stand-in. */
public class SpotTraderTest extends TraderJobs {

	@BeforeClass
	public static void start() throws Exception {
		setUp("spot", "SPSPOT", "spotbroker");
	}

	@Override
	protected String contract() {
		return "Ag99.9";
	}

	@Override
	protected double price() {
		return 4000.0;
	}

	@Test
	public void aStrategyOnTheSpotContractBuysThroughTheStart() throws Throwable {
		strategyBuys("trader", platform, broker, ACCOUNT, PASSWORD, contract(), price());
	}
}
