/*
 * Runs the shared trading tests of TraderJobs against a spot-dialect gateway on platform SPSPOT.
 * It also buys through a strategy at start-up, and lists spot contracts by reaching the SpotTrader
 * behind the factory's proxy.
 */
package com.lanlazo.stp.trader;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.entity.Contract;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The trading jobs of SP spot (SpotTrader, GBK) against the spot stand-in. */
public class SpotTraderTest extends TraderJobs {

	@BeforeClass
	public static void start() throws Exception {
		// setUp also creates user "trader" and sets the static platform and broker read below.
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
		// Uses the same contract and price as the inherited order tests, so the one quote tick
		// lands at a price that fills.
		strategyBuys("trader", platform, broker, ACCOUNT, PASSWORD, contract(), price());
	}

	@Test
	public void aSpotQueryListsTheGatewaysSpotContracts() {
		login();
		// trader() returns a java.lang.reflect.Proxy; its handler is a TraderProxy, and
		// getDelegate reaches the SpotTrader that has querySpots.
		SpotTrader trader = (SpotTrader) ((TraderProxy) Proxy.getInvocationHandler(trader())).getDelegate();
		List<String> codes = new ArrayList<String>();
		for (Contract contract : trader.querySpots(ACCOUNT, "")) {
			codes.add(contract.getContractCode());
		}
		// Compares the list text, so the order the gateway returns matters.
		assertEquals("[Ag99.9, Au100g]", codes.toString());
	}
}
