/*
 * Counts cancelled orders per fund account, contract and hedge flag in one static concurrent map
 * keyed by platform and account. The onCancel event handler adds one count per real cancel.
 * Rejects, spread codes and orders whose account has no trade config in the strategy are not
 * counted. update overwrites a contract's counts, and clear drops everything.
 * OrderCancelRiskMonitor reads the totals through getGlobalCancelNum, which creates empty entries
 * on first lookup.
 */
package com.lanlazo.stp.monitor;

import com.lanlazo.stp.events.OrderChangeAdapter;
import com.lanlazo.stp.strategy.IBaseStrategy;
import com.lanlazo.stp.strategy.TradeConfig;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.TraderUtil;
import com.lanlazo.stp.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderCancelCounter extends OrderChangeAdapter {
	private static final Log log = LogFactory.getLog(OrderCancelCounter.class);

	/** key: platformCode#accountID value: 该资金账户所有的撤单记录 */
	private static final Map<String, Cancellation> cancellations = new ConcurrentHashMap<>();
	private static final String SEP = "#";

	public static class ContractDetail {
		private String contractCode;
		/**
		 * key:insure flag value:insureFlag当前的累计撤单数
		 */
		private Map<String, Integer> insureDetails = new ConcurrentHashMap<>();

		private ContractDetail(String contractCode) {
			this.contractCode = contractCode;
		}

		public String getContractCode() {
			return contractCode;
		}

		public void setContractCode(String contractCode) {
			this.contractCode = contractCode;
		}

		public Map<String, Integer> getInsureDetails() {
			return insureDetails;
		}

		public void setInsureDetails(Map<String, Integer> insureDetails) {
			this.insureDetails = insureDetails;
		}

		@Override
		public String toString() {
			return "ContractDetail [contractCode=" + contractCode + ", insureDetails=" + insureDetails + "]";
		}
	}

	/**
	 * 某一个资金账户的撤单统计
	 */
	public static class Cancellation {
		private String platformCode;
		private String accountID;
		/**
		 * key:合约code，Value:该合约的撤单数量（包括各种投机类型）
		 */
		private Map<String, ContractDetail> contractDetails = new ConcurrentHashMap<>();

		public Cancellation(String platformCode, String accountID) {
			this.platformCode = platformCode;
			this.accountID = accountID;
		}

		public String getPlatformCode() {
			return platformCode;
		}

		public String getAccountID() {
			return accountID;
		}

		public Map<String, ContractDetail> getContractDetails() {
			return contractDetails;
		}

		@Override
		public String toString() {
			return "Cancellation [platformCode=" + platformCode + ", accountID=" + accountID + ", contractDetails="
					+ contractDetails + "]";
		}
	}

	@Override
	public void onCancel(IBaseStrategy strategy, OrderRelevant order, OrderCancelResult result) {
		// Spread contract codes are never counted, so their totals always stay at zero.
		if (order == null || TraderUtil.isEac(order.getContractCode())) {
			return;
		}

		if (!order.isWantToCancel() && StringUtil.isBlank(order.getOrderSysID())) {
			//This cancel is a order reject
			//So if strategy orders's orderSysID is null and wantToCancel is false, then means it's not for a wanted cancel
			log.info("报单被拒绝:"+order.getLocalID());
			return;
		}

		// Counts go to the platform and account of the trade config matching the order's account;
		// without a match nothing is recorded. The key is the order's actual contract code, not
		// its contract code.
		TradeConfig config = strategy.getParam().getContractConfig().getTradeConfigByAccountID(order.getAccountID());
		if (config != null) {
				increment(config, order.getHedgeFlag(), order.getActualContractCode());
		}
	}

	private void increment(TradeConfig config, String hedgeFlag, String contractCode) {
		// The first cancel for a hedge flag stores 1, and the next one stores 2.
		Map<String, Integer> insureDetails = getInsureDetails(config.getPlatformCode(), config.getAccountID(),
				contractCode);
		Integer num = insureDetails.get(hedgeFlag);
		if (num == null) {
			num = 0;
		}
		num++;
		insureDetails.put(hedgeFlag, num);
	}

	/**
	 * 用给定的撤单数量覆盖该合约的撤单统计
	 * 
	 * @param platformCode
	 * @param accountID
	 * @param contractCode
	 * @param newNumber
	 */
	public static void update(String platformCode, String accountID, String contractCode, int newNumber) {
		// Earlier per-flag counts are discarded and the whole number is stored under flag "1". As
		// a result, getGlobalCancelNum returns exactly newNumber afterwards.
		Map<String, Integer> insureDetails = getInsureDetails(platformCode, accountID, contractCode);
		insureDetails.clear();
		insureDetails.put("1", newNumber);
		log.info("(更新)撤单统计:" + cancellations);
	}

	/**
	 * 清除所有撤单记录
	 */
	public static void clear() {
		// Every account is dropped, so all totals restart at zero and the next lookup rebuilds
		// empty entries.
		cancellations.clear();
	}

	public static Map<String, Cancellation> getCancellations() {
		// This is the live map, so callers see and can change the stored counters.
		return cancellations;
	}

	public static Cancellation getCancellation(String platformCode, String accountID) {
		String key = StringUtil.join(new String[] { platformCode, accountID }, SEP);
		return cancellations.get(key);
	}

	/**
	 * @param platformCode
	 * @param accountID
	 * @return key:insure flag value:insureFlag当前的累计撤单数
	 */
	public static Map<String, Integer> getInsureDetails(String platformCode, String accountID, String contractCode) {
		// The same key format is used by getCancellation, so an account is found only through the
		// identical platform and account pair.
		String key = StringUtil.join(new String[] { platformCode, accountID }, SEP);
		Cancellation cancellation = cancellations.get(key);
		// When two threads miss at the same time, putIfAbsent keeps a single Cancellation and the
		// loser adopts the stored one. This keeps counts from being split between two objects.
		if (cancellation == null) {
			cancellation = new Cancellation(platformCode, accountID);
			Cancellation existing = cancellations.putIfAbsent(key, cancellation);
			if (existing != null) {
				cancellation = existing;
			}
		}
		ContractDetail contractDetail = cancellation.contractDetails.get(contractCode);
		// The per-contract entry is created the same race-tolerant way as the account entry above.
		if (contractDetail == null) {
			contractDetail = new ContractDetail(contractCode);
			ContractDetail existing = cancellation.contractDetails.putIfAbsent(contractCode, contractDetail);
			if (existing != null) {
				contractDetail = existing;
			}
		}
		// The returned map is live; increment and update write into it directly. Even a read
		// creates empty entries for an unseen account or contract.
		return contractDetail.insureDetails;
	}

	public static int getGlobalCancelNum(String platformCode, String accountID, String contractCode) {
		int total = 0;
		Map<String, Integer> insureDetails = getInsureDetails(platformCode, accountID, contractCode);
		// Counts stored under flag "2" are kept but left out of the sum. For example,
		// {"1":3,"2":5,"3":1} gives 4.
		for (String hedgeFlag : insureDetails.keySet()) {
			Integer n = insureDetails.get(hedgeFlag);
			if (!"2".equals(hedgeFlag)) {
				total += n == null ? 0 : n;
			}
		}
		return total;
	}

}
