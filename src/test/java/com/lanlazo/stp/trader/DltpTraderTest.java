/*
 * Runs the shared trading tests of TraderJobs against a gateway speaking the dltp dialect, with
 * platform XSPEED, and adds two checks that option and EAC queries return the codes from the
 * gateway's data file. The class setup first builds the database and gateway through setUp. It
 * then registers a temporary contract config path that the option query writes into.
 */
package com.lanlazo.stp.trader;

import static org.junit.Assert.assertEquals;

import com.lanlazo.stp.STPU;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.login.AccountDao;
import com.lanlazo.stp.entity.Option;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The trading jobs of XSpeed futures (DltpTrader, GBK) against the dltp stand-in. */
public class DltpTraderTest extends TraderJobs {

	@BeforeClass
	public static void start() throws Exception {
		// The dialect picks the gateway's wire format; the platform code and broker name become
		// the broker row that every login and getTrader call looks up.
		setUp("dltp", "XSPEED", "xspeedbroker");
		// The option list is written to the contract config path: keep it in a temporary directory.
		TestDB.exec("INSERT INTO contract_config(path) VALUES(?)", Files.createTempDirectory("category_ext").toString());
	}

	@Override
	protected String contract() {
		// Used by the inherited order tests as the contract that gets filled.
		return "m2501";
	}

	@Override
	protected double price() {
		return 2800.0;
	}

	@Test
	public void optionsQueryAnswersTheDataFile() throws Throwable {
		login();
		// A set, so the assertion ignores order and any code repeated by the two accounts.
		Set<String> codes = new HashSet<String>();
		// findAccounts returns both stored accounts, 1001 and 1002, and only 1001 is logged in.
		for (Option option : STPU.queryOptions(SocketTraderFactory.getInstance(), new AccountDao().findAccounts(), "DCE", "", "")) {
			codes.add(option.getContractCode());
		}
		assertEquals(new HashSet<String>(Arrays.asList("m1909-C-2800", "m1909-P-2800")), codes);
	}

	@Test
	public void eacQueryAnswersTheDataFile() throws Exception {
		login();
		// queryEac returns null if no answer comes within ten seconds, which fails here with a
		// NullPointerException.
		assertEquals(new HashSet<String>(Arrays.asList("SP m1909&m2001", "SP m2001&m2005")), queryEac("DCE").getContractCodes());
	}
}
