/*
 * Supplies a do-nothing implementation of Trader; a subclass inherits these defaults for any
 * method it does not override. Each void method has an empty body, most queries return null, the
 * set queries return new empty HashSets, both loginAccount overloads report success with id 0,
 * both logoutAccount overloads return 0, and isConnected and isLogin return false. No state is
 * kept, so calls can come in any order.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountArg;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Option;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TraderAdapter implements Trader{
	private static final long serialVersionUID = -8271394558305066443L;

	@Override
	public void order(Order order, OrderListener listener) {}

	@Override
	public void cancel(String orderLocalID) {}

	@Override
	public void cancelAll(String contractCode, String exchangeCode) {}

	/**
	 * TraderProxy records a return of 0 as LOGOUT; any other value would be recorded as
	 * NOTOPERATING.
	 */
	@Override
	public int logoutAccount(String brokerCode) {
		return 0;
	}

	@Override
	public void queryCapital(String accountID, CapitalListener capitalListener) {}

	@Override
	public Capital queryCapital(String accountID, long timeout) {
		return null;
	}

	@Override
	public Capital queryCapital(String accountID) {
		return null;
	}

	@Override
	public void send(String msg) {}

	@Override
	public void bind(String host, int port) {}

	@Override
	public void start() {}

	/**
	 * Returning false matters when this adapter sits behind TraderProxy: order, cancel, send and
	 * the query, login, logout, sub, unsub, enquiry, answer and add methods are then rejected with
	 * an exception before reaching this class, unless a subclass overrides isConnected.
	 */
	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void queryEac(String eacCode, String exchange, EacListener listener) {}

	@Override
	public List<Pos> queryPosition(String contractCode, String exchangeCode) {
		return null;
	}

	@Override
	public void queryPosition(String contractCode, String exchangeCode, PosListener posListener) {}

	@Override
	public void queryPosition(String accountID, String contractCode, String exchangeCode, PosListener posListener) {}

	@Override
	public void removeOrderListener(String orderLocalID) {}

	@Override
	public void setName(String name) {}

	@Override
	public String nextLocalID() {
		return null;
	}

	@Override
	public CounterStatus getCounterStatus() {
		return null;
	}

	@Override
	public int logoutAccount(String brokerCode, long timeout) {
		return 0;
	}

	/**
	 * TraderProxy records id 0 as LOGIN_SUCCESSFUL, so both overloads report every login as
	 * successful.
	 */
	@Override
	public LoginResult loginAccount(String serverNo, String brokerCode, String accountID, String passWord, boolean blocking, String appID, String authCode, long timeout) {
		return new LoginResult(0,"登录成功");
	}

	@Override
	public LoginResult loginAccount(String serverNo, String brokerCode, String accountID, String passWord, boolean blocking, String appID, String authCode) {
		return new LoginResult(0,"登录成功");
	}

	/**
	 * Uses the runtime class, so a subclass reports its own simple name; setName has no effect on
	 * it.
	 */
	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public void stop() {}

	@Override
	public Map<String, AccountArg> getCacheAccounts() {
		return null;
	}

	@Override
	public void subOrder(OrderListener listener, String... accountIDs) {}

	@Override
	public void unsubOrder(OrderListener l, String... accountIDs) {}

	@Override
	public String getPlatformCode() {
		return null;
	}

	/**
	 * Unlike the null-returning queries, the set queries return a new empty HashSet, so callers
	 * can iterate the result without a null check.
	 */
	@Override
	public Set<Option> queryOptions(String underlyingContractID) {
		return new HashSet<>();
	}

	@Override
	public void assertVersionCompatible() throws Exception {}

	@Override
	public Set<Contract> queryStocks(String exchangeCode) {
		return new HashSet<>();
	}

	@Override
	public Set<Option> queryStockOptions(String exchangeCode) {
		return new HashSet<>();
	}

	@Override
	public HandChargeMargin queryContractMessage(String accountID, String contractCode) {
		return new HandChargeMargin(accountID, contractCode);
	}

	@Override
	public void enquiry(Order order, OrderListener listener) {
	}

	@Override
	public void answer(Order order, OrderListener listener) {
	}

	@Override
	public void addEnquiryListener(String platformCode, EnquiryListener enquiryListener) {
	}

	@Override
	public void removeEnquiryListener(String platformCode, EnquiryListener enquiryListener) {
	}

	@Override
	public boolean isLogin(String accountID) {
		return false;
	}

	@Override
	public void release(OrderListener orderListener) {
	}

	@Override
	public void cleanUpDaily() {}


}
