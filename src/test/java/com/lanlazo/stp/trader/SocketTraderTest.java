package com.lanlazo.stp.trader;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The trading jobs of a generic platform (CTP: SocketTrader, UTF-8) against the socket stand-in. */
public class SocketTraderTest extends TraderJobs {

	@BeforeClass
	public static void start() throws Exception {
		setUp("socket", "CTP", "ctpbroker");
	}

	@Override
	protected String contract() {
		return "rb2501";
	}

	@Override
	protected double price() {
		return 3500.0;
	}

	@Test
	public void eacQueryAnswersTheDataFile() throws Exception {
		login();
		assertEquals(new HashSet<String>(Arrays.asList("SP m1909&m2001", "SP m2001&m2005")), queryEac("DCE").getContractCodes());
	}
}
