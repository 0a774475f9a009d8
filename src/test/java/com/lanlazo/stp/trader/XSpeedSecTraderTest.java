package com.lanlazo.stp.trader;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.STPU;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.login.AccountDao;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Option;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The trading jobs of XSpeed securities (XSpeedSecTrader, GBK; stock and stock option accounts) against the xspeedsec stand-in. */
public class XSpeedSecTraderTest extends TraderJobs {

	@BeforeClass
	public static void start() throws Exception {
		setUp("xspeedsec", "XSPEEDSEC", "xspeedsecbroker");
		// The stock lists are written to the contract config path: keep it in a temporary directory.
		TestDB.exec("INSERT INTO contract_config(path) VALUES(?)", Files.createTempDirectory("category_ext").toString());
	}

	@Override
	protected String contract() {
		return "SH600000";
	}

	@Override
	protected double price() {
		return 10.5;
	}

	@Test
	public void stocksQueryAnswersTheDataFile() throws Throwable {
		login();
		List<String> codes = new ArrayList<String>();
		for (Contract stock : STPU.queryStocks(SocketTraderFactory.getInstance(), new AccountDao().findAccounts(), "SSE")) {
			codes.add(stock.getContractCode());
		}
		assertEquals(Arrays.asList("SH600000"), codes);
	}

	@Test
	public void stockOptionsQueryAnswersTheDataFile() throws Throwable {
		login();
		List<String> codes = new ArrayList<String>();
		for (Option option : STPU.queryStockOptions(SocketTraderFactory.getInstance(), new AccountDao().findAccounts(), "SSE")) {
			codes.add(option.getContractCode() + " " + option.getTradeCode());
		}
		assertEquals(Arrays.asList("SH10001234 510050C1909M02800"), codes);
	}
}
