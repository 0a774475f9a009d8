package com.lanlazo.stp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.AccountStatus;
import com.lanlazo.stp.AccountStatusAndNotice;
import com.lanlazo.stp.AccountStatusContext;
import com.lanlazo.stp.AccountStatusListener;
import com.lanlazo.stp.STPU;
import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.stubs.QuoteStub;
import com.lanlazo.stp.util.DES;
import com.lanlazo.stp.util.Series;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Market data through the engine's own path: accounts whose broker's quotaurl points at the
 * stand-in quote source on 127.0.0.1, STPU.loginMsAccount/logoutMsAccount with SocketMDSFactory.
 * Each data job has a broker of its own, so a source connection of its own.
 */
public class SocketMDSTest {

    /**
     * The same resource feeds the server and ticks(), so expectations follow whatever the file
     * holds.
     */
    private static final String DATA = "stubs/quotes.csv";
    private static final String PLATFORM = "CTP";
    /**
     * One factory for all tests; getMDS finds an MDS by platform, broker name and account.
     */
    private static final SocketMDSFactory factory = SocketMDSFactory.getInstance();

    @BeforeClass
    public static void rows() throws Exception {
        TestDB.fresh();
        // Account status changes are sent to this listener, which ignores them.
        AccountStatusContext.setStatusChangeListener(new AccountStatusListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void onTsStatusChange(String accountID, AccountStatus oldStatus, AccountStatus newStatus) {
            }

            @Override
            public void onMsStatusChange(String accountID, AccountStatus oldStatus, AccountStatus newStatus) {
            }
        });
        // Passwords the servers accept: "qpw" for every account except W001, whose accepted
        // password is "right". W001 logs in with "wrong", so its login is refused.
        Map<String, String> accounts = new LinkedHashMap<String, String>();
        for (String id : new String[] { "L001", "T001", "B001", "H001", "V001", "Y001", "R001" }) {
            accounts.put(id, "qpw");
        }
        accounts.put("W001", "right");
        // Port 0 lets the server pick a free port, and start returns the actual port, which goes
        // into the address; the last argument 0 plays ticks without delay.
        String source = "127.0.0.1:" + QuoteStub.start(0, accounts, DATA, 0);

        long user = TestDB.user("alice", "pw", "1");
        // The trade URL is empty because only market data is used; the broker name is the key that
        // STPU and getMDS take.
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote L", "", source), "L001", "qpw");
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote W", "", source), "W001", "wrong");
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote T", "", source), "T001", "qpw");
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote B", "", source), "B001", "qpw");
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote H", "", source), "H001", "qpw");
        // D001 points at a port that nothing listens on, so its connection fails.
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote D", "", "127.0.0.1:" + freePort()), "D001", "qpw");
        // Quote V and Quote Y share the server playing today's file; Quote R uses a copy that
        // waits 500 ms between ticks.
        String top = "127.0.0.1:" + QuoteStub.start(0, accounts, topData().getPath(), 0);
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote V", "", top), "V001", "qpw");
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote Y", "", top), "Y001", "qpw");
        String slowTop = "127.0.0.1:" + QuoteStub.start(0, accounts, topData().getPath(), 500);
        TestDB.account(user, TestDB.broker(PLATFORM, "Quote R", "", slowTop), "R001", "qpw");
    }

    // ------------------------------------------------------------------ login and logout

    @Test(timeout = 20000)
    public void loginAndLogout() {
        // The password is sent DES-encrypted, in the same form the account rows hold.
        AccountStatusAndNotice login = STPU.loginMsAccount(factory, "Quote L", "L001", DES.encrypt("qpw"));
        assertEquals(AccountStatus.LOGIN_SUCCESSFUL, login.getAccountStatus());
        // A successful login leaves the account in the MDS's cached accounts.
        assertTrue(factory.getMDS(PLATFORM, "Quote L", "L001").getCacheAccounts().containsKey("L001"));

        assertEquals(AccountStatus.LOGOUT, STPU.logoutMsAccount(factory, "Quote L", "L001"));
        // Logout is also recorded in the status context for the platform and account.
        assertEquals(AccountStatus.LOGOUT, AccountStatusContext.getMsContext().get(PLATFORM, "L001").getAccountStatus());
    }

    @Test(timeout = 20000)
    public void aWrongPasswordFails() {
        AccountStatusAndNotice login = STPU.loginMsAccount(factory, "Quote W", "W001", DES.encrypt("wrong"));
        assertEquals(AccountStatus.LOGIN_FAILED, login.getAccountStatus());
        // Result id 1 marks a refused password; aSourceThatIsDownFails expects -1 for an
        // unreachable source, so the two failures can be told apart.
        assertEquals(1, login.getResult().getId());
    }

    @Test(timeout = 20000)
    public void aSourceThatIsDownFails() {
        AccountStatusAndNotice login = STPU.loginMsAccount(factory, "Quote D", "D001", DES.encrypt("qpw"));
        assertEquals(AccountStatus.LOGIN_FAILED, login.getAccountStatus());
        assertEquals(-1, login.getResult().getId());
    }

    // ------------------------------------------------------------------ ticks, bars, day bars

    @Test(timeout = 20000)
    public void aListenerOfTwoContractsGetsEachOnesTicks() throws Exception {
        // login() asserts success before handing back the MDS.
        MDS mds = login("Quote T", "T001");
        final Map<String, List<MD>> received = new ConcurrentHashMap<String, List<MD>>();
        MDAdapter listener = new MDAdapter() {
            @Override
            public void onMD(MDEvent event) {
                MD md = event.getData();
                // putIfAbsent followed by get gives a single shared list even when the first ticks
                // arrive at once; the lists take adds from the delivery thread while the test
                // reads.
                received.putIfAbsent(md.getContractCode(), new CopyOnWriteArrayList<MD>());
                received.get(md.getContractCode()).add(md);
            }
        };
        // One listener subscribes to both codes, and each code must still get only its own ticks.
        mds.addMDListener(listener, "cu2701", "rb2701");

        for (String contract : new String[] { "cu2701", "rb2701" }) {
            List<QuoteStub.Tick> ticks = ticks(contract);
            // waitFor also returns when its deadline passes; the size check right after then
            // reports the shortfall.
            waitFor(received, contract, ticks.size());
            List<MD> mds2 = received.get(contract);
            assertEquals(ticks.size(), mds2.size());
            for (int i = 0; i < ticks.size(); i++) {
                // Each tick must arrive in file order with its timestamp, price and cumulative
                // volume, the volume showing as latest vol.
                assertEquals(ticks.get(i).time, mds2.get(i).getTimeStamp());
                assertEquals(ticks.get(i).price(), mds2.get(i).getLatestPrice(), 0);
                assertEquals(ticks.get(i).cumVol(), mds2.get(i).getLatestVol());
                assertTrue(mds2.get(i).isValid());
            }
        }
    }

    @Test(timeout = 20000)
    public void aOneMinuteCandleListenerGetsTheBarsOfTheTicks() throws Exception {
        MDS mds = login("Quote B", "B001");
        final List<Bar> finished = new CopyOnWriteArrayList<Bar>();
        BarCycle barCycle = new BarCycle("cu2701", Cycle.valueOf("1m"));
        mds.addCandleListener(barCycle, new CandleListener() {
            @Override
            public void onCandle(CandleEvent event) {
                // Only finished bars are kept; updates of a bar still forming are skipped.
                if (event.getData().isFinished()) {
                    finished.add(event.getData());
                }
            }
        });

        // One bar a minute of the file; the last one is not finished, as no later tick comes.
        List<double[]> expected = minuteBars(ticks("cu2701"));
        long deadline = System.currentTimeMillis() + 10000;
        // The last minute never finishes, so the loop waits for one bar fewer than minuteBars
        // computes.
        while (finished.size() < expected.size() - 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(expected.size() - 1, finished.size());
        for (int i = 0; i < finished.size(); i++) {
            Bar bar = finished.get(i);
            double[] e = expected.get(i);
            // e[0] is the minute start in epoch millis, compared with the bar's begin time.
            assertEquals((long) e[0], bar.getBeginTime().getTime());
            assertEquals(e[1], bar.getOpen(), 0);
            assertEquals(e[2], bar.getHigh(), 0);
            assertEquals(e[3], bar.getLow(), 0);
            assertEquals(e[4], bar.getClose(), 0);
            assertEquals((int) e[5], bar.getVol());
        }
    }

    @Test(timeout = 20000)
    public void dayBarHistoryThroughITop() throws Exception {
        MDS mds = login("Quote H", "H001");
        Date start = new SimpleDateFormat("yyyyMMdd").parse("20261215");
        // Asks for 1d bars of cu2701 from 15 December 2026 onwards.
        Series<Bar> bars = mds.getITop().queryBar(new BarCycle("cu2701", Cycle.valueOf("1d")), start);

        // The file's days 15 and 16 December, the latest first.
        assertEquals(2, bars.size());
        String[] days = { "20261216", "20261215" };
        for (int i = 0; i < days.length; i++) {
            List<QuoteStub.Tick> day = new ArrayList<QuoteStub.Tick>();
            for (QuoteStub.Tick t : ticks("cu2701")) {
                // Keeps only the ticks whose day() matches the yyyyMMdd day of the bar.
                if (t.day().equals(days[i])) day.add(t);
            }
            Bar bar = bars.get(i);
            assertEquals(new SimpleDateFormat("yyyyMMdd").parse(days[i]), bar.getBeginTime());
            assertEquals(day.get(0).price(), bar.getOpen(), 0);
            assertEquals(day.get(day.size() - 1).price(), bar.getClose(), 0);
            // High starts at 0 and low at the largest double, so the first positive price sets
            // both.
            double high = 0, low = Double.MAX_VALUE;
            for (QuoteStub.Tick t : day) {
                high = Math.max(high, t.price());
                low = Math.min(low, t.price());
            }
            assertEquals(high, bar.getHigh(), 0);
            assertEquals(low, bar.getLow(), 0);
            // A day bar's volume is the day's last cumulative volume, not a sum of tick volumes.
            assertEquals(day.get(day.size() - 1).cumVol(), bar.getVol());
        }
    }

    /**
     * The source of Quote V has two listed cu contracts, the second one traded more: it is
     * cu主力1, and the ticks of cu主力1 are its ticks.
     */
    @Test(timeout = 30000)
    public void aVirtualContractIsMappedByITop() throws Exception {
        MDS mds = login("Quote V", "V001");
        // The listed cu contracts; topData() wrote ticks for the first two.
        String[] conts = Category.valueOf("cu").allTradingConts();
        // Subscribes to the virtual code first, so the ticks played while the mapping checks run
        // are collected.
        List<MD> received = received(mds, "cu主力1");

        ITop top = mds.getITop();
        // conts[1] traded 300 and 400 against 10 and 20 for conts[0], so it ranks first as cu主力1
        // and conts[0] second as cu主力2; getTopContracts lists them in that rank order.
        assertEquals(conts[1], top.map("cu主力1"));
        assertEquals(conts[0], top.map("cu主力2"));
        assertEquals("cu主力1", top.unmap(conts[1]));
        assertEquals(new LinkedHashSet<String>(Arrays.asList(conts[1], conts[0])), top.getTopContracts("cu", 2));

        long deadline = System.currentTimeMillis() + 10000;
        while (received.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The file holds two ticks of conts[1], and both must reach the virtual code.
        assertEquals(2, received.size());
        for (MD md : received) {
            assertEquals("cu主力1", md.getContractCode());
            // Each tick carries the virtual code as its contract code and the real contract as its
            // actual code.
            assertEquals(conts[1], md.getActualContractCode());
        }
    }

    /**
     * The source of Quote R sends a tick every 500 ms: after the first one, the listener of
     * conts[1] goes, and the second tick of conts[1] still comes to the listener of cu主力1.
     */
    @Test(timeout = 30000)
    public void aVirtualContractKeepsItsTicksWhenTheListenerOfItsContractGoes() throws Exception {
        MDS mds = login("Quote R", "R001");
        String[] conts = Category.valueOf("cu").allTradingConts();
        List<MD> received = received(mds, "cu主力1");
        // A plain MDAdapter subscribes to conts[1] directly, so that subscription can be removed
        // later.
        MDAdapter listed = new MDAdapter();
        mds.addMDListener(listed, conts[1]);
        assertEquals(conts[1], mds.getITop().map("cu主力1"));

        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms, so the direct listener is removed after the first tick and before the
        // second arrives 500 ms later.
        while (received.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Removing the direct listener of conts[1] must not stop the feed to cu主力1.
        mds.removeMDListener(listed, conts[1]);
        while (received.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(2, received.size());
        // 85110 is the second conts[1] tick in topData(), so the feed continued after the removal.
        assertEquals(85110, received.get(1).getLatestPrice(), 0);
    }

    /** The ticks that come to a new listener of code. */
    private static List<MD> received(MDS mds, String code) {
        // A copy-on-write list, because events are added on the delivery thread while the test
        // reads the list.
        final List<MD> received = new CopyOnWriteArrayList<MD>();
        mds.addMDListener(new MDAdapter() {
            @Override
            public void onMD(MDEvent event) {
                received.add(event.getData());
            }
        }, code);
        return received;
    }

    /**
     * The day-bar history of cu主力1, asked as the start does for a strategy with query.history and
     * a 1d cycle, is that of the contract it maps to.
     */
    @Test(timeout = 30000)
    public void theDayBarHistoryOfAVirtualContractIsThatOfItsContract() throws Exception {
        MDS mds = login("Quote Y", "Y001");
        String[] conts = Category.valueOf("cu").allTradingConts();
        final List<Bar> history = new CopyOnWriteArrayList<Bar>();
        CandleListener listener = new CandleListener() {
            @Override
            public void onCandle(CandleEvent event) {
                if (event.getData().isHistory()) {
                    history.add(event.getData());
                }
            }
        };
        BarCycle barCycle = new BarCycle("cu主力1", Cycle.valueOf("1d"));
        mds.addCandleListener(barCycle, listener);
        // No wait follows: the history bar must already have been delivered when these calls
        // return.
        mds.setHCBarCycle(listener, barCycle);

        // today's bar of conts[1], whose ticks are 85100 (vol 300) and 85110 (vol 400)
        assertEquals(1, history.size());
        assertEquals("cu主力1", history.get(0).getContractCode());
        assertEquals(conts[1], history.get(0).getActualContractCode());
        assertEquals(85100, history.get(0).getOpen(), 0);
        assertEquals(85110, history.get(0).getClose(), 0);
        // The volume is the last cumulative value, 400, not 300 + 400.
        assertEquals(400, history.get(0).getVol());
    }

    // ------------------------------------------------------------------ helpers

    private static MDS login(String broker, String accountID) {
        // Every account that logs in through this helper uses "qpw"; W001 and D001 log in directly
        // in their own tests.
        AccountStatusAndNotice login = STPU.loginMsAccount(factory, broker, accountID, DES.encrypt("qpw"));
        assertEquals(AccountStatus.LOGIN_SUCCESSFUL, login.getAccountStatus());
        return factory.getMDS(PLATFORM, broker, accountID);
    }

    private static List<QuoteStub.Tick> ticks(String contract) throws Exception {
        List<QuoteStub.Tick> list = new ArrayList<QuoteStub.Tick>();
        for (QuoteStub.Tick t : QuoteStub.readTicks(DATA)) {
            // Only the given contract's ticks, in file order.
            if (t.contract.equals(contract)) list.add(t);
        }
        return list;
    }

    /**
     * {begin, open, high, low, close, vol} a minute: vol is the rise of the cumulative volume
     * since the last tick of the minute before, or, in a day's first minute, since its first tick.
     */
    private static List<double[]> minuteBars(List<QuoteStub.Tick> ticks) {
        // Keyed by minute start; the LinkedHashMap keeps the minutes in order of first tick.
        Map<Long, double[]> bars = new LinkedHashMap<Long, double[]>();
        double lastCum = 0;
        String lastDay = null;
        long lastMinute = -1;
        for (QuoteStub.Tick t : ticks) {
            // Floors the epoch millis to a whole minute; for example, 09:31:30.500 becomes
            // 09:31:00.000.
            long minute = t.time.getTime() / 60000 * 60000;
            double[] b = bars.get(minute);
            if (b == null) {
                boolean newDay = !t.day().equals(lastDay);
                // Slot 5 holds, for now, the cumulative volume at the bar's start: the first
                // tick's value on a new day, otherwise the last value of the minute before.
                b = new double[] { minute, t.price(), t.price(), t.price(), t.price(), newDay ? t.cumVol() : lastCum };
                bars.put(minute, b);
            }
            if (minute != lastMinute && lastMinute >= 0) {
                // When the minute changes, the previous bar's volume becomes last cumulative minus
                // start; for example, a start of 100 and a last of 160 give 60.
                bars.get(lastMinute)[5] = lastCum - bars.get(lastMinute)[5];
            }
            b[2] = Math.max(b[2], t.price());
            b[3] = Math.min(b[3], t.price());
            b[4] = t.price();
            lastCum = t.cumVol();
            lastDay = t.day();
            lastMinute = minute;
        }
        // Closes the last bar, which no later minute closed inside the loop.
        bars.get(lastMinute)[5] = lastCum - bars.get(lastMinute)[5];
        return new ArrayList<double[]>(bars.values());
    }

    private static void waitFor(Map<String, List<MD>> received, String contract, int n) throws InterruptedException {
        // A 10-second deadline, under the tests' 20-second timeout; the method returns quietly
        // when time runs out.
        long deadline = System.currentTimeMillis() + 10000;
        while ((received.get(contract) == null || received.get(contract).size() < n)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    /** Two listed cu contracts traded today: the second one with the larger volume. */
    private static File topData() throws Exception {
        // The file is dated today so both contracts count as traded today, with conts[1] holding
        // the larger volume.
        String[] conts = Category.valueOf("cu").allTradingConts();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = File.createTempFile("quotes", ".csv");
        List<String> lines = Arrays.asList("contractCode,timeStamp,latestPrice,latestVol,openInt",
                conts[0] + "," + today + " 09:31:00.500,85000,10,1000",
                conts[0] + "," + today + " 09:31:30.500,85010,20,1001",
                conts[1] + "," + today + " 09:31:00.500,85100,300,5000",
                conts[1] + "," + today + " 09:31:30.500,85110,400,5001");
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        return file;
    }

    /** A port that nothing listens on. */
    private static int freePort() throws Exception {
        // Port 0 binds a free port; closing at once leaves nothing listening on it.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
