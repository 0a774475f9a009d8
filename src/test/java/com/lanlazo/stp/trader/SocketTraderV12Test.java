package com.lanlazo.stp.trader;

import org.junit.BeforeClass;

/** The trading jobs of an XSpeed futures broker whose name ends in V12 (SocketTrader, GBK) against the socket-gbk stand-in. */
public class SocketTraderV12Test extends TraderJobs {

	@BeforeClass
	public static void start() throws Exception {
		setUp("socket-gbk", "XSPEED", "xspeedV12");
	}

	@Override
	protected String contract() {
		return "m2501";
	}

	@Override
	protected double price() {
		return 2800.0;
	}
}
