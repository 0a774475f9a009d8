/*
 * Seeds a fresh database once with alice and bob, one CTP broker, and two accounts of alice on
 * that broker. The tests then check UserDao.loginCheck and the LoginLogic lookups against those
 * rows. No test writes, so all of them can share the class-level rows and run in any order.
 * ctpBroker keeps the broker key that TestDB.broker returned, so it can be compared with the key
 * each account carries.
 */
package com.lanlazo.stp.biz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.util.DES;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Login check and the user and account lookups on a fresh database. */
public class LoginTest {

    /**
     * The generated broker key; the accounts report it as a string through getPrimaryKey.
     */
    private static long ctpBroker;

    @BeforeClass
    public static void rows() throws Exception {
        TestDB.fresh();
        long alice = TestDB.user("alice", "secret", "1");
        // bob gets no account, which findUserWithoutAccountsStillReturnsHim relies on.
        TestDB.user("bob", "bobpw", "1");
        // The two addresses are the trade and quote URLs, which findAccountsCarryBrokerAndPlatform
        // reads back through getTradeUrl and getQuotaUrl.
        ctpBroker = TestDB.broker("CTP", "Broker A", "10.0.0.1:41205", "10.0.0.1:41213");
        TestDB.account(alice, ctpBroker, "A001", "pw1");
        TestDB.account(alice, ctpBroker, "A002", "pw2");
    }

    @Test
    public void loginCheckMatchesPassword() {
        UserDao dao = new UserDao();
        assertTrue(dao.loginCheck("alice", "secret"));
        // The same user with another password must fail, so the check depends on the password and
        // not only on the user name.
        assertFalse(dao.loginCheck("alice", "wrong"));
    }

    @Test
    public void findUsernamesListsEveryUser() {
        List<String> names = new LoginLogic().findUsernames();
        // Both sides are turned into sets, so no order of findUsernames is assumed.
        assertEquals(new HashSet<String>(Arrays.asList("alice", "bob")), new HashSet<String>(names));
    }

    @Test
    public void findUserWithTwoAccountsOnOneBroker() {
        User alice = new LoginLogic().findUser("alice");
        assertEquals("alice", alice.getUsername());
        assertEquals("1", alice.getRole());
        List<Account> accounts = alice.getAccounts();
        assertEquals(2, accounts.size());
        // The two account IDs are compared as a set, so their order in the list does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("A001", "A002")),
                new HashSet<String>(Arrays.asList(accounts.get(0).getAccountID(), accounts.get(1).getAccountID())));
        // One broker row gives one Broker instance.
        assertSame(accounts.get(0).getBroker(), accounts.get(1).getBroker());
        assertEquals("Broker A", accounts.get(0).getBroker().getName());
        assertEquals("CTP", accounts.get(0).getBroker().getPlatform().getPlatformCode());
    }

    @Test
    public void findUserWithoutAccountsStillReturnsHim() {
        User bob = new LoginLogic().findUser("bob");
        assertEquals("bob", bob.getUsername());
        // A user without account rows is still returned, with an empty list rather than null.
        assertTrue(bob.getAccounts().isEmpty());
    }

    @Test
    public void findAccountsCarryBrokerAndPlatform() {
        List<Account> accounts = new LoginLogic().findAccounts();
        assertEquals(2, accounts.size());
        for (Account a : accounts) {
            // Both accounts were created on ctpBroker, so every account must carry its key, its
            // two URLs and the CTP platform.
            assertEquals(String.valueOf(ctpBroker), a.getBroker().getPrimaryKey());
            assertEquals("10.0.0.1:41205", a.getBroker().getTradeUrl());
            assertEquals("10.0.0.1:41213", a.getBroker().getQuotaUrl());
            assertEquals("CTP", a.getBroker().getPlatform().getPlatformCode());
            assertTrue(a.getBroker().getPlatform().isTs());
            // Decrypting the stored password must give the plain text passed to TestDB.account:
            // pw1 for A001 and pw2 for A002.
            assertEquals(a.getAccountID().equals("A001") ? "pw1" : "pw2", DES.decrypt(a.getPassword()));
        }
    }
}
