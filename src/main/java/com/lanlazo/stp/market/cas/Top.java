package com.lanlazo.stp.market.cas;

import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.exception.OperationNotSupportException;
import com.lanlazo.stp.market.Bar;
import com.lanlazo.stp.market.BarCycle;
import com.lanlazo.stp.market.Cycle;
import com.lanlazo.stp.market.ITop;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDAdapter;
import com.lanlazo.stp.market.MDEvent;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.VirContKey;
import com.lanlazo.stp.util.LinkedBlockingMap;
import com.lanlazo.stp.util.Series;
import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maps virtual contracts, keyed by category code, to listed contracts ranked by latest volume.
 * As the ITop of an MDS, update() ranks them by the volume of their latest day bar from queryBar,
 * which the MDS supplies by overriding it.
 */
public class Top implements ITop {

	private static final Log log = LogFactory.getLog(Top.class);

	private static final MDTopComparator mdTopComparator = new MDTopComparator();

	private static final BarTopComparator barTopComparator = new BarTopComparator();

	private final Map<String, VirtualContext> all = new ConcurrentHashMap<String, Top.VirtualContext>();

	/**
	 * 待切换的虚拟合约: virtual contract code -> (old, new), set by update, kept until clearKey finds
	 * the switch made
	 */
	private final Map<String, VirContKey> keys = new ConcurrentHashMap<String, VirContKey>();

	/** 发现切换的时间: virtual contract code -> millis at which update found its switch */
	private final Map<String, Long> keyTimes = new ConcurrentHashMap<String, Long>();

	private final MDS mds;

	public Top(MDS mds) {
		this.mds = mds;
	}

	/**
	 * Replaces any context held for the category and subscribes quotes for each ranked contract;
	 * an unranked context subscribes nothing.
	 */
	public VirtualContext switchTo(VirtualContext newVirtualContext) {
		all.put(newVirtualContext.getCategory().getCode(), newVirtualContext);
		for (String cont : newVirtualContext.getTopConts()) {
			mds.subQuota(cont);
		}
		return newVirtualContext;
	}

	/**
	 * 获取一个新的虚拟合约
	 * 
	 * @param categoryCode
	 * @return
	 * @throws InterruptedException
	 * @throws TimeoutException
	 */
	public VirtualContext queryNewVirtualContext(String categoryCode) throws InterruptedException, TimeoutException {
		// The new context is not stored in the map; the caller must pass it to switchTo.
		final Category category = Category.valueOf(categoryCode);
		final String[] allTradingConts = category.allTradingConts();
		final VirtualContext newVirtualContext = new VirtualContext(category, allTradingConts);
		final LinkedBlockingMap<String, Object> lock = new LinkedBlockingMap<String, Object>();
		MDAdapter mdListener = new MDAdapter() {
			@Override
			public void onMD(MDEvent event) {
				MD md = event.getData();

				// Only the call that completes the ranking returns true, so the result is put
				// once.
				boolean calcFinished = newVirtualContext.update(md);
				if (calcFinished) {
					lock.put(newVirtualContext.category.getCode(), calcFinished);
				}
			}
		};
		try {
			mds.addMDListener(mdListener, allTradingConts);
			// Waits up to 60 seconds; a null value is treated as a timeout.
			Object value = lock.get(newVirtualContext.category.getCode(), 60, TimeUnit.SECONDS);
			if (value == null) {
				throw new TimeoutException("获取新虚拟合约列表失败:" + newVirtualContext.category.getCode());
			}
		} catch (InterruptedException e) {
			throw e;
		} catch (TimeoutException e) {
			throw e;
		} finally {
			// The listener is removed on success, timeout or interrupt; errors from removal are
			// swallowed so they never replace the original outcome.
			try {
				mds.removeMDListener(mdListener, allTradingConts);
			} catch (Throwable e) {
				// ignore
			}
		}
		return newVirtualContext;
	}

	/**
	 * A context is expired only if it is ranked, is at least 10 minutes old, and now falls in the
	 * window between() accepts around session open plus 5 minutes.
	 */
	public List<VirtualContext> expiredVirtualContexts() {
		List<VirtualContext> expiredVirtualContexts = new ArrayList<Top.VirtualContext>();
		for (VirtualContext virtualContext : all.values()) {
			if (virtualContext.getTopConts().length == 0) {
				// 未出结果，不算过期
				continue;
			}

			Date currentDate = new Date();
			if (currentDate.getTime() - virtualContext.getCreatedDate().getTime() < 10 * 60 * 1000) {
				// 生成不满10分钟，不算过期
				continue;
			}

			LinkedList<TimeRange> timeRanges = virtualContext.getCategory().getTradingTimes();
			Time openTime;
			if (timeRanges.isEmpty()) {
				openTime = Time.valueOf("00:00:00");
			} else {
				// clone() keeps add() from shifting the category's own trading time; with no
				// trading times the reference is 00:05:00, else e.g. 09:00:00 becomes 09:05:00.
				openTime = timeRanges.getFirst().getStart().clone();
			}
			openTime.add(Calendar.MINUTE, 5);
			Time now = Time.now();
			if (!now.between(openTime, 10 * 1000)) {
				// 未到5分钟
				continue;
			}

			expiredVirtualContexts.add(virtualContext);
		}
		return expiredVirtualContexts;
	}

	/**
	 * 生成该合约所在的上市合约列表
	 * 
	 * @param contractCode
	 * @return
	 */
	public String[] prepareMap(String contractCode) {
		// Returns contracts still to subscribe: on first sight of a category it registers a
		// context and returns every listed contract, while unranked it returns them again, once
		// ranked none.
		Contract contract = Contract.valueOf(contractCode);
		if (contract.isVirtual()) {
			VirtualContext virtualContext = all.get(contract.getCategoryCode());
			if (virtualContext == null) {
				String[] contractCodes = contract.getCategory().allTradingConts();
				virtualContext = new VirtualContext(contract.getCategory(), contractCodes);
				all.put(contract.getCategoryCode(), virtualContext);
				return contractCodes;
			} else if (virtualContext.topConts.length == 0) {
				return virtualContext.allTradingConts;
			} else {
				return new String[] {};
			}
		} else {
			return new String[] { contractCode };
		}
	}

	/**
	 * 将提供的合约映射到上市合约代码
	 * 
	 * @param contractCode
	 * @return null-无上市合约列表/无对应虚拟合约
	 */
	public String map(String contractCode) {
		// topNum is 1-based: with ranking [A, B, C], topNum 2 gives B; null while no context or
		// ranking exists.
		Contract contract = Contract.valueOf(contractCode);
		if (contract.isVirtual()) {
			// 需映射
			VirtualContext virtualContext = all.get(contract.getCategoryCode());
			if (virtualContext == null) {
				return null;
			} else {
				return virtualContext.map(contract.getCategoryCode(), contract.getTopNum());
			}
		} else {
			return contractCode;
		}
	}

	/**
	 * 反解，将上市合约代码反解为虚拟合约代码
	 * 
	 * @param contractCode
	 * @return null-无对应虚拟合约
	 */
	public String unmap(String contractCode) {
		// Example: the contract at index 0 of the ranking unmaps to category code + "主力1".
		Contract contract = Contract.valueOf(contractCode);
		VirtualContext virtualContext = all.get(contract.getCategoryCode());
		if (virtualContext == null) {
			return null;
		} else {
			return virtualContext.unmap(contractCode);
		}
	}

	/**
	 * 更新MD
	 * 
	 * @param md
	 * @return notify
	 */
	public boolean update(MD md) {
		Contract contract = Contract.valueOf(md.getContractCode());
		VirtualContext virtualContext = all.get(contract.getCategoryCode());
		if (virtualContext != null) {
			return virtualContext.update(md);
		}
		return false;
	}

	public boolean contains(String categoryCode) {
		VirtualContext virtualContext = all.get(categoryCode);
		if (virtualContext == null) {
			return false;
		} else {
			// True only once a ranking has been computed, not merely when a context exists.
			return virtualContext.topConts.length > 0;
		}
	}

	/**
	 * Returns the live map, so changes made by callers affect this instance.
	 */
	public Map<String, VirtualContext> all() {
		return all;
	}

	/**
	 * Ranks again the categories of the virtual contracts held. A changed rank becomes a
	 * VirContKey (old, new) of its virtual contract, which keeps its old contract until switchCont
	 * at the next open; an unchanged rank drops its VirContKey.
	 */
	@Override
	public void update() {
		for (VirtualContext virtualContext : all.values()) {
			update(virtualContext.getCategory());
		}
	}

	/**
	 * Same as update(), for the categories of the given contract codes only; a category not held
	 * yet is ranked for the first time.
	 */
	@Override
	public void update(Set<String> selContractCodes) {
		Set<String> categoryCodes = new LinkedHashSet<String>();
		for (String contractCode : selContractCodes) {
			categoryCodes.add(Contract.valueOf(contractCode).getCategoryCode());
		}
		for (String categoryCode : categoryCodes) {
			update(Category.valueOf(categoryCode));
		}
	}

	/**
	 * Ranks the listed contracts of the category by the volume of their latest day bar within the
	 * last changePeriod() days; contracts without one are left out, and no bar at all keeps the
	 * ranking held.
	 */
	private void update(Category category) {
		String[] allTradingConts = category.allTradingConts();
		Date start = new Date(System.currentTimeMillis() - barTopComparator.changePeriod() * Time.MILLIS_A_DAY);
		List<Bar> bars = new ArrayList<Bar>();
		for (String cont : allTradingConts) {
			Series<Bar> series = queryBar(new BarCycle(cont, Cycle.valueOf("1d")), start);
			if (series != null && !series.isEmpty()) {
				bars.add(series.get(0));
			}
		}
		if (bars.isEmpty()) {
			log.warn("虚拟合约无日K线，未排序:" + category.getCode());
			return;
		}
		Collections.sort(bars, barTopComparator);
		String[] topConts = new String[bars.size()];
		for (int i = 0; i < topConts.length; i++) {
			topConts[i] = bars.get(i).getContractCode();
		}
		VirtualContext newVirtualContext = new VirtualContext(category, allTradingConts);
		VirtualContext old = all.get(category.getCode());
		if (old != null) {
			String[] oldTopConts = old.getTopConts();
			for (int i = 0; i < oldTopConts.length && i < topConts.length; i++) {
				String virtual = category.getCode() + "主力" + (i + 1);
				if (oldTopConts[i].equals(topConts[i])) {
					keys.remove(virtual);
					keyTimes.remove(virtual);
				} else {
					keys.put(virtual, new VirContKey(virtual, oldTopConts[i], topConts[i]));
					keyTimes.putIfAbsent(virtual, System.currentTimeMillis());
					topConts[i] = oldTopConts[i];
				}
			}
		}
		newVirtualContext.setTopConts(topConts);
		newVirtualContext.setCreatedDate(new Date());
		newVirtualContext.setFinishedDate(new Date());
		all.put(category.getCode(), newVirtualContext);
		log.info("虚拟合约排序完毕:" + category.getCode() + "=" + Arrays.toString(topConts) + ",keys=" + keys.values());
	}

	/**
	 * 移仓换月: the virtual contract contractCode maps to newContractCode from now on; returns once
	 * its latest quote is one of newContractCode (at most a minute), so that its orders go there.
	 */
	@Override
	public void switchCont(String contractCode, String newContractCode) {
		Contract contract = Contract.valueOf(contractCode);
		VirtualContext virtualContext = all.get(contract.getCategoryCode());
		if (virtualContext == null || virtualContext.topConts.length < contract.getTopNum()) {
			log.warn("虚拟合约切换失败，未找到排序:" + contractCode + "-->" + newContractCode);
			return;
		}
		String[] topConts = virtualContext.topConts.clone();
		topConts[contract.getTopNum() - 1] = newContractCode;
		virtualContext.topConts = topConts;
		log.info("虚拟合约切换:" + contractCode + "-->" + newContractCode);
		MD md = mds.getLatestHistoryMD(contractCode);
		for (int i = 0; i < 600 && (md == null || !newContractCode.equals(md.getActualContractCode())); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			md = mds.getLatestHistoryMD(contractCode);
		}
	}

	/**
	 * Whether the switch of the virtual contract categoryCode主力startTop is reported (as
	 * getVirContKey) and was found on or before the trading day endTop (yyyyMMdd, as TopMonitor
	 * passes it).
	 */
	@Override
	public boolean checkTopChange(String categoryCode, int startTop, int endTop) {
		String virtual = categoryCode + "主力" + startTop;
		Long found = keyTimes.get(virtual);
		return getVirContKey(virtual) != null && found != null && StringUtil.date2yyyyMMddInt(new Date(found)) <= endTop;
	}

	/**
	 * Whether a switch of this virtual contract code is reported (getVirContKey).
	 */
	@Override
	public boolean contians(String contractCode) {
		return getVirContKey(contractCode) != null;
	}

	/**
	 * The switch update found for this virtual contract code, from the first open of its category
	 * after it was found until clearKey; else null.
	 */
	@Override
	public VirContKey getVirContKey(String virContractCode) {
		VirContKey key = keys.get(virContractCode);
		Long found = keyTimes.get(virContractCode);
		if (key == null || found == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		// 距最近一次开盘的毫秒数
		long sinceOpen = Math.floorMod(new Time(now).getTime() - Contract.valueOf(virContractCode).getOpenTime().getTime(),
				Time.MILLIS_A_DAY);
		return now - found > sinceOpen ? key : null;
	}

	/**
	 * Forgets the switches made (the virtual contract maps to the new contract); the others are kept
	 * for the next open.
	 */
	@Override
	public void clearKey() {
		for (VirContKey key : keys.values()) {
			if (key.getNewActualContractCode().equals(map(key.getContractCode()))) {
				keys.remove(key.getContractCode());
				keyTimes.remove(key.getContractCode());
			}
		}
	}

	/**
	 * The first n ranked contracts of the category, ranking it first if it is not held yet.
	 */
	@Override
	public Set<String> getTopContracts(String contractCode, int n) {
		Category category = Category.valueOf(contractCode);
		if (!contains(category.getCode())) {
			update(category);
		}
		Set<String> topContracts = new LinkedHashSet<String>();
		VirtualContext virtualContext = all.get(category.getCode());
		if (virtualContext != null) {
			String[] topConts = virtualContext.getTopConts();
			for (int i = 0; i < topConts.length && i < n; i++) {
				topContracts.add(topConts[i]);
			}
		}
		return topContracts;
	}

	/**
	 * Bars from the quote source, the latest at get(0); the MDS that owns this Top overrides it.
	 */
	@Override
	public Series<Bar> queryBar(BarCycle barCycle, Date currTime) {
		throw new OperationNotSupportException("不支持K线查询:" + mds);
	}

	@Override
	public String toString() {
		return "Top [all=" + all + "]";
	}

	// 虚拟合约
	public static class VirtualContext {

		private static final int MAX_MILLIS_1 = 5000;

		private static final int MAX_MILLIS_2 = 30000;

		private Category category;
		private String[] allTradingConts = new String[] {};
		private String[] topConts = new String[] {};
		private Map<String, MD> mdMap = new ConcurrentHashMap<String, MD>();
		private Date createdDate;
		private Date finishedDate;

		/**
		 * Rejects a null or empty list, so map and unmap always have contracts to rank.
		 */
		public VirtualContext(Category category, String[] allTradingConts) {
			super();
			if (allTradingConts == null || allTradingConts.length == 0) {
				throw new IllegalArgumentException("上市合约为空:" + category.getCode());
			}
			this.category = category;
			this.allTradingConts = allTradingConts;
		}

		public String map(String categoryCode, int topNum) {
			// Reads the field once so the length check and the index use the same array even if
			// update replaces it.
			String[] topConts = this.topConts;
			if (topConts.length == 0) {
				return null;
			} else if (topConts.length < topNum) {
				throw new IllegalArgumentException("未找到虚拟合约，actual=" + Arrays.toString(topConts) + ",expected="
						+ categoryCode + "-" + topNum);
			} else {
				return topConts[topNum - 1];
			}
		}

		public String unmap(String contractCode) {
			String[] topConts = this.topConts;
			for (int i = 0; i < topConts.length; i++) {
				if (topConts[i].equals(contractCode)) {
					return category.getCode() + "主力" + (i + 1);
				}
			}
			return null;
		}

		/**
		 * 
		 * @param md
		 * @return 是否计算完成
		 */
		public boolean update(MD md) {
			// The ranking is fixed once computed; later quotes are ignored.
			if (topConts.length > 0) {
				// 已经计算完成，不需要再更新
				return false;
			}

			// Timing starts at the first quote received, not at construction.
			if (createdDate == null) {
				createdDate = new Date();
			}

			// One entry per contract; a newer quote replaces the earlier one, and contracts with
			// no quote are left out of the ranking.
			mdMap.put(md.getContractCode(), md);
			if (canBeCalculated()) {
				MD[] mdArray = mdMap.values().toArray(new MD[] {});
				for (int i = 0; i < mdArray.length; i++) {
					log.info("虚拟合约排序(" + (i + 1) + "):" + mdArray[i]);
				}

				// 排序
				Arrays.sort(mdArray, mdTopComparator);

				String[] tmpTopConts = new String[mdArray.length];
				for (int i = 0; i < tmpTopConts.length; i++) {
					tmpTopConts[i] = mdArray[i].getContractCode();
				}
				// Filled in a local array first, so readers never see a partly built ranking.
				this.topConts = tmpTopConts;

				// 记录计算完成时间
				this.finishedDate = new Date();
				log.info("虚拟合约计算完毕:" + category.getCode() + "=" + Arrays.toString(tmpTopConts));
				return true;
			}
			return false;
		}

		/**
		 * 时机：
		 * 1. 到齐
		 * 2. 延迟到齐(5s) && (上市合约大于等于4 || 占比超过1/2)
		 * 3. 最大上限(30s) || (上市合约大于等于4 || 占比超过1/2)
		 * 
		 * TODO: 可设置得更合理些
		 * 
		 * @return
		 */
		public boolean canBeCalculated() {
			// Public, so it may run before any quote has arrived.
			if (this.createdDate == null) {
				return false;
			}
			// 到齐
			if (mdMap.size() >= allTradingConts.length) {
				log.info("合约已到齐:" + category.getCode() + ",size=" + mdMap.size() + "/" + allTradingConts.length);
				return true;
			}
			// 判断时间
			Date now = new Date();
			long x = now.getTime() - this.createdDate.getTime();

			// 延迟到齐
			if (x < MAX_MILLIS_1) {
				return false;
			}
			// 上市合约大于等于4
			if (mdMap.size() >= 4) {
				log.info("合约已到齐:" + category.getCode() + ",size=" + mdMap.size() + "/" + allTradingConts.length);
				return true;
			}
			// 占比超过1/2
			if (mdMap.size() >= allTradingConts.length / 2 + 1) {
				log.info("合约已到齐:" + category.getCode() + ",size=" + mdMap.size() + "/" + allTradingConts.length);
				return true;
			}

			// 最大上限
			if (x >= MAX_MILLIS_2) {
				log.info("合约已到齐，时间上限:" + MAX_MILLIS_2 + "ms,categoryCode=" + category.getCode() + ",createdDate="
						+ StringUtil.getStandardDate(createdDate) + ",now=" + StringUtil.getStandardDate(now) + ",size="
						+ mdMap.size() + "/" + allTradingConts.length);
				return true;
			}

			return false;
		}

		public Category getCategory() {
			return category;
		}

		public void setCategory(Category category) {
			this.category = category;
		}

		public String[] getAllTradingConts() {
			return allTradingConts;
		}

		public void setAllTradingConts(String[] allTradingConts) {
			this.allTradingConts = allTradingConts;
		}

		public String[] getTopConts() {
			return topConts;
		}

		public void setTopConts(String[] topConts) {
			this.topConts = topConts;
		}

		public Map<String, MD> getMdMap() {
			return mdMap;
		}

		public void setMdMap(Map<String, MD> mdMap) {
			this.mdMap = mdMap;
		}

		public Date getCreatedDate() {
			return createdDate;
		}

		public void setCreatedDate(Date createdDate) {
			this.createdDate = createdDate;
		}

		public Date getFinishedDate() {
			return finishedDate;
		}

		public void setFinishedDate(Date finishedDate) {
			this.finishedDate = finishedDate;
		}

		@Override
		public String toString() {
			return "VirtualContext [allTradingConts=" + Arrays.toString(allTradingConts) + ", topConts="
					+ Arrays.toString(topConts) + "]";
		}

	}

}
