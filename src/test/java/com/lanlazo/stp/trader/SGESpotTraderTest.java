/*
 * Drives the SGE spot trader through the same factory the engine uses, against an SGE gateway
 * started in-process. The class setup writes a data file with cash and a resting price, starts the
 * gateway with six accounts, and stores them under user alice and one broker. Each test uses its
 * own account, so orders and positions never carry over between tests. Order reports reach a
 * Recorder queue, and the tests read them in the exact order the trader sends them.
 */
package com.lanlazo.stp.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.AccountStatus;
import com.lanlazo.stp.STPU;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.stubs.SgeGatewayStub;
import com.lanlazo.stp.util.DES;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** SGESpotTrader as the engine uses it, through SocketTraderFactory, against the SGE gateway stand-in. */
public class SGESpotTraderTest {

    /**
     * The broker name is stored with TestDB.broker, and the login, logout and getTrader calls look
     * the broker up by this name.
     */
    private static final String BROKER = "SGE Broker";
    private static final TraderFactory TF = SocketTraderFactory.getInstance();

    @BeforeClass
    public static void gatewayAndAccounts() throws Exception {
        File dir = TestDB.fresh();
        // Orders at 123.0 rest on the stand-in until cancelled.
        File data = new File(dir, "sge.csv");
        // The cash line is the 1000000 that capitalQueryAnswers expects as available capital.
        Files.write(data.toPath(), Arrays.asList("cash,1000000", "rest,123.0"));
        Map<String, String> accounts = new LinkedHashMap<String, String>();
        // Accounts map to tests one to one: 2001 login/logout, 2002 wrong password, 2003 fill,
        // 2004 cancel, 2005 capital, 2006 strategy.
        for (String id : new String[] { "2001", "2002", "2003", "2004", "2005", "2006" }) {
            accounts.put(id, "pw" + id);
        }
        SgeGatewayStub gateway = SgeGatewayStub.start(0, 0, 0, accounts, data.getPath());
        long user = TestDB.user("alice", "pw", "1");
        // The broker's trade URL points at the gateway just started; the last argument is left
        // empty.
        long broker = TestDB.broker("SGESPOT", BROKER, gateway.tradeUrl(), "");
        // 2002's stored password is wrong, so the start does not log it in.
        for (Map.Entry<String, String> a : accounts.entrySet()) {
            TestDB.account(user, broker, a.getKey(), "2002".equals(a.getKey()) ? "wrong" : a.getValue());
        }
    }

    /**
     * Logs in with the DES-encrypted password, fails the test unless the status is
     * LOGIN_SUCCESSFUL, then fetches that account's trader.
     */
    private static Trader login(String accountID) {
        assertEquals(AccountStatus.LOGIN_SUCCESSFUL,
                STPU.loginTsAccount(TF, BROKER, accountID, DES.encrypt("pw" + accountID)).getAccountStatus());
        return TF.getTrader("SGESPOT", BROKER, accountID);
    }

    /** Records what the trader reports of one order. */
    static class Recorder implements OrderListener {
        private static final long serialVersionUID = 1L;
        /**
         * A blocking queue, so the test thread can wait for reports that the trader delivers from
         * its own threads.
         */
        final LinkedBlockingQueue<OrderResult> results = new LinkedBlockingQueue<OrderResult>();

        public void onOrderStatus(OrderEvent event) {
            // All four callbacks feed one queue, which keeps status, deal, cancel and error
            // reports in the order they arrived.
            results.add(event.getData());
        }

        public void onOrderDeal(OrderEvent event) {
            results.add(event.getData());
        }

        public void onOrderCancel(OrderEvent event) {
            results.add(event.getData());
        }

        public void onOrderError(OrderEvent event) {
            results.add(event.getData());
        }

        /** The next result, within 10 s. */
        OrderResult next() throws InterruptedException {
            // poll gives null after 10 s, and the assertion turns that into a failure instead of a
            // NullPointerException.
            OrderResult r = results.poll(10, TimeUnit.SECONDS);
            assertNotNull("no order report", r);
            return r;
        }

        OrderStatus nextStatus() throws InterruptedException {
            // Throws ClassCastException if the next report is not a status, so the expected
            // sequence must match exactly, with no reports skipped.
            return ((OrderStatusResult) next()).getOrderStatus();
        }
    }

    private static Order order(Trader trader, String accountID, double price, int vol) {
        // The local ID from nextLocalID is the handle that cancel uses later.
        Order order = new Order(trader.nextLocalID(), "Au99.99", price, vol, 1, 0);
        order.setAccountID(accountID);
        return order;
    }

    @Test
    public void loginThenLogout() {
        assertTrue(login("2001").isLogin("2001"));
        assertEquals(AccountStatus.LOGOUT, STPU.logoutTsAccount(TF, BROKER, "2001"));
    }

    @Test
    public void wrongPasswordEndsInFailedLogin() {
        // The gateway knows 2002 with password pw2002, so logging in with "wrong" is refused.
        assertEquals(AccountStatus.LOGIN_FAILED,
                STPU.loginTsAccount(TF, BROKER, "2002", DES.encrypt("wrong")).getAccountStatus());
    }

    @Test
    public void orderIsAcceptedAndFilledAndThenInThePositions() throws Exception {
        Trader trader = login("2003");
        Recorder recorder = new Recorder();
        trader.order(order(trader, "2003", 400.5, 3), recorder);
        // Each report is read in turn: TRIGGERED, PLACED and FILLED, then the deal report itself.
        assertEquals(OrderStatus.TRIGGERED, recorder.nextStatus());
        assertEquals(OrderStatus.PLACED, recorder.nextStatus());
        assertEquals(OrderStatus.FILLED, recorder.nextStatus());
        OrderDealResult deal = (OrderDealResult) recorder.next();
        assertEquals(3, deal.getDealVol());
        assertEquals(400.5, deal.getDealPrice(), 0);
        List<Pos> positions = trader.queryPosition("", "2003");
        // Exactly one position, because account 2003 trades nothing but this order.
        assertEquals(1, positions.size());
        Pos pos = positions.get(0);
        assertEquals("Au99.99", pos.getContractCode());
        assertEquals(1, pos.getDirection());
        assertEquals(3, pos.getTotalVol());
        // A single fill of 3 lots at 400.5 makes the average price 400.5.
        assertEquals(400.5, pos.getPosAvgPrice(), 0);
    }

    @Test
    public void cancelOfAnOpenOrderIsReportedCancelled() throws Exception {
        Trader trader = login("2004");
        Recorder recorder = new Recorder();
        // 123.0 is the rest price in the data file, so this order stays open and can be cancelled.
        Order order = order(trader, "2004", 123.0, 2);
        trader.order(order, recorder);
        assertEquals(OrderStatus.TRIGGERED, recorder.nextStatus());
        assertEquals(OrderStatus.PLACED, recorder.nextStatus());
        trader.cancel(order.getLocalID());
        OrderCancelResult cancel = (OrderCancelResult) recorder.next();
        assertEquals(order.getLocalID(), cancel.getLocalID());
        // Nothing was filled, so the whole 2 lots remain and the deal volume is 0.
        assertEquals(2, cancel.getRemainderVol());
        assertEquals(0, cancel.getDealVol());
    }

    @Test
    public void capitalQueryAnswers() {
        Trader trader = login("2005");
        Capital capital = trader.queryCapital("2005");
        assertNotNull(capital);
        assertEquals("2005", capital.getAccountID());
        assertEquals(1000000, capital.getAvailableCapital(), 0);
        // Only checks that the withdrawable amount is positive; no exact value is asserted.
        assertTrue(capital.getWithdraw() > 0);
    }

    @Test
    public void aStrategyOnAnSgeSpotContractBuysThroughTheStart() throws Throwable {
        // Adds a quote feed with one tick at 400.5, starts the engine for alice, and waits until
        // the strategy's net position is 2 lots.
        TraderJobs.strategyBuys("alice", "SGESPOT", BROKER, "2006", "pw2006", "Au99.99", 400.5);
    }
}
