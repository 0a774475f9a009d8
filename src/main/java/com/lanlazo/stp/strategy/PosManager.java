/*
 * Tracks positions and pending order volumes at three levels: two static maps shared by every
 * instance (global positions and global hangings), per-instance totals keyed by account and
 * contract, and per-instance sub-strategy positions keyed by sub-strategy, account and contract.
 * New, deal, cancel and error callbacks adjust the global hanging volume first, under a lock on
 * the map, and then the local one. Deal callbacks pass through calcByKey, which books the fill
 * into each position layer. Market data refreshes prices on positions in the quoted contract and
 * on options whose underlying is that contract. The static maps are guarded by synchronizing on
 * the map object itself.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.entity.PosKey;
import com.lanlazo.stp.entity.Position;
import com.lanlazo.stp.entity.SubPosKey;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.trader.OrderCancelResult;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderErrorResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.TraderUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 仓位和挂单统计 类似于订单薄的设计，同一标的的买入 、卖出仓位在此进行聚合，此仓位为总仓位 <br>
 * 挂单同样如此，同一标的买入、卖出数量在此聚合
 */
public class PosManager implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(PosManager.class);

	/**
	 * 全局持仓(全局的, 由其它stp分派到本stp的仓位和现有仓位以及新成交出而引起的仓位变化)
	 */
	private static Map<PosKey, DirPosition> globalPositions = new LinkedHashMap<PosKey, DirPosition>();
	/**
	 * 全局挂单(全局的，自己stp+其它stp客户端的挂单)
	 */
	public static final Map<PosKey, DirHanging> globalHangings = new LinkedHashMap<PosKey/* 账户ID + 合约 */, DirHanging>();

	/**
	 * 本stp持仓
	 */
	private Map<PosKey/* 账户 + 合约 */, DirPosition> positions = new LinkedHashMap<PosKey, DirPosition>();
	/**
	 * Holds the same DirPosition type as positions, split per sub-strategy; buildPosKey stores a
	 * null sub-strategy ID as "#D".
	 */
	private Map<SubPosKey/* 子策略/用户 + 账户 + 合约 */, DirPosition> subPositions = new LinkedHashMap<SubPosKey, DirPosition>();
	/**
	 * 本stp挂单
	 */
	private Map<PosKey, DirHanging> hangings = new LinkedHashMap<PosKey, DirHanging>();

	/**
	 * 获取全局挂单
	 * 
	 * @param accountID 账户ID
	 * @param contractCode 合约
	 * @param positionDirection 持仓方向
	 * @param OC 开平标识
	 * @return 挂单量
	 */
	public int getGlobalHangingVol(String accountID, String contractCode, int positionDirection, int OC) {
		int hangingVol = 0;
		// 全局挂单可被多个线程同时访问，这里需要流程串行化
		synchronized (globalHangings) {
			// A missing key creates and stores an empty DirHanging, so even this read adds an
			// entry to globalHangings.
			DirHanging dirHanging = getNotNullDirHanging(globalHangings, accountID, contractCode);
			hangingVol = dirHanging.getHangingVol(positionDirection, OC);
		}
		return hangingVol;
	}

	/**
	 * Local counterpart of getGlobalHangingVol that reads this instance's hangings without
	 * locking; a missing key likewise creates an empty entry.
	 */
	public int getHangingVol(String accountID, String contractCode, int positionDirection, int OC) {
		DirHanging dirHanging = getNotNullDirHanging(hangings, accountID, contractCode);
		return dirHanging.getHangingVol(positionDirection, OC);
	}

	/**
	 * 下单成功 更新委托
	 * 
	 * @param order 委托
	 */
	public void updateHangingByNewOrder(OrderRelevant order) {
		synchronized (globalHangings) {
			DirHanging globalDirHanging = getNotNullDirHanging(globalHangings, order.getAccountID(),
					order.getContractCode());
			// The global map is given the offset that TraderUtil.getOffset derives from
			// order.getReadlOCType(), while the local update below uses order.getOffset(); the two
			// layers can therefore record different offsets.
			globalDirHanging.updateByNewOrder(order.getDirection(), TraderUtil.getOffset(order.getReadlOCType()),
					order.getInputVol());
		}

		DirHanging dirHanging = getNotNullDirHanging(hangings, order.getAccountID(), order.getContractCode());
		dirHanging.updateByNewOrder(order.getDirection(), order.getOffset(), order.getInputVol());
	}

	/**
	 * 成交回报更新委托
	 * 
	 * @param order 委托实体
	 * @param result 成交回报
	 */
	public void updateHangingByDealOrder(OrderRelevant order, OrderDealResult result) {
		// Deal volume from the report is applied to both maps, in the same global-then-local order
		// as updateHangingByNewOrder.
		synchronized (globalHangings) {
			DirHanging globalDirHanging = getNotNullDirHanging(globalHangings, order.getAccountID(),
					order.getContractCode());
			globalDirHanging.updateByDealOrder(order.getDirection(), TraderUtil.getOffset(order.getReadlOCType()),
					result.getDealVol());
		}
		DirHanging dirHanging = getNotNullDirHanging(hangings, order.getAccountID(), order.getContractCode());
		dirHanging.updateByDealOrder(order.getDirection(), order.getOffset(), result.getDealVol());
	}

	/**
	 * 撤单成功更新委托
	 * 
	 * @param order 委托实体
	 * @param result 撤单回报
	 */
	public void updateHangingByCancelOrder(OrderRelevant order, OrderCancelResult result) {
		// Releases the remainder volume carried by the cancel result from both maps.
		synchronized (globalHangings) {
			DirHanging globalDirHanging = getNotNullDirHanging(globalHangings, order.getAccountID(),
					order.getContractCode());
			globalDirHanging.updateByCancelOrder(order.getDirection(), TraderUtil.getOffset(order.getReadlOCType()),
					result.getRemainderVol());
		}
		DirHanging dirHanging = getNotNullDirHanging(hangings, order.getAccountID(), order.getContractCode());
		dirHanging.updateByCancelOrder(order.getDirection(), order.getOffset(), result.getRemainderVol());
	}

	/**
	 * 错单回报更新委托，按委托剩余量释放挂单
	 * 
	 * @param order 委托实体
	 * @param result 错单回报
	 */
	public void updateHangingByErrorOrder(OrderRelevant order, OrderErrorResult result) {
		// The volume comes from order.getRemainderVol() rather than from the error result, and it
		// is released through the same updateByCancelOrder used for cancels.
		synchronized (globalHangings) {
			DirHanging globalDirHanging = getNotNullDirHanging(globalHangings, order.getAccountID(),
					order.getContractCode());
			globalDirHanging.updateByCancelOrder(order.getDirection(), TraderUtil.getOffset(order.getReadlOCType()),
					order.getRemainderVol());
		}
		DirHanging dirHanging = getNotNullDirHanging(hangings, order.getAccountID(), order.getContractCode());
		dirHanging.updateByCancelOrder(order.getDirection(), order.getOffset(), order.getRemainderVol());
	}

	/**
	 * 获取挂单对象，不存在时创建并放入map
	 * 
	 * @param hangings
	 * @param accountID
	 * @param contractCode
	 * @return
	 */
	private static DirHanging getNotNullDirHanging(Map<PosKey, DirHanging> hangings, String accountID,
			String contractCode) {
		// The check-then-put is not atomic, so callers passing a static map must already hold its
		// lock, as every caller in this class does.
		PosKey key = buildPosKey(accountID, contractCode);
		DirHanging dirHanging = hangings.get(key);
		if (dirHanging == null) {
			dirHanging = new DirHanging(contractCode);
			hangings.put(key, dirHanging);
		}
		return dirHanging;
	}

	/**
	 * 变更subStrategyID 所有持仓的备注
	 * 
	 * @param remark
	 */
	public void updateSubPosRemark(String subStrategyID, String remark) {
		// Matching uses exact equality, so a null subStrategyID matches no key; entries stored
		// under "#D" match only when "#D" is passed.
		for (SubPosKey key : this.subPositions.keySet()) {
			if (!key.getSubStrategyID().equals(subStrategyID))
				continue;
			DirPosition p = this.subPositions.get(key);
			if (p == null)
				continue;
			p.updateRemark(remark);
		}
	}

	/**
	 * 最新价更新受影响的持仓
	 * 
	 * @param md 行情
	 */
	public void updatePosByMD(MD md) {
		// Total positions are refreshed first and sub-strategy positions second, with the same
		// matching rules for both.
		updateTotalPosByMD(md);
		updateSubPosByMD(md);
	}

	/**
	 * 成交回报更新持仓
	 * 
	 * @param orderRelevant 委托实体
	 * @param result 成交回报
	 * @param latestMd 最新行情
	 */
	public void updatePosByDeal(OrderRelevant orderRelevant, OrderDealResult result, MD latestMd) {
		// STP内部全局持仓
		synchronized (globalPositions) {
			PosKey globalKey = buildPosKey(result.getAccountID(), result.getContractCode());
			// Virtual deals still update the instance total and sub-strategy positions below, but
			// never the global map.
			if (!result.isVirtualDeal())
				calcByKey(orderRelevant, result, globalPositions, globalKey, latestMd, true);
		}

		// 总持仓
		PosKey posKey = buildPosKey(result.getAccountID(), result.getContractCode());
		// Passing global=false makes calcByKey take the offset from orderRelevant.getOffset()
		// rather than from the real OC type.
		calcByKey(orderRelevant, result, positions, posKey, latestMd, false);
		// 子策略持仓
		SubPosKey subPosKey = buildPosKey(orderRelevant.getSubStrategyID(), result.getAccountID(),
				result.getContractCode());
		calcByKey(orderRelevant, result, subPositions, subPosKey, latestMd, false);

	}

	/**
	 * 删除globalPositions指定账户仓位对象
	 * 
	 * @param accountID
	 */
	public void removeGlobalPos(String accountID) {
		synchronized (globalPositions) {
			// Iterates over an array copy of the keys so that removing entries does not disturb a
			// live key-set iterator, which would throw ConcurrentModificationException.
			for (PosKey key : globalPositions.keySet().toArray(new PosKey[0])) {
				if (key.getAccountID().equals(accountID))
					globalPositions.remove(key);
			}
		}
	}

	/**
	 * 添加外部指派的一个仓位到globalPositions中
	 * 
	 * @param newPos
	 */
	public void addGlobalPos(Position newPos) {
		PosKey key = buildPosKey(newPos.getAccountID(), newPos.getContract().getContractCode());
		synchronized (globalPositions) {
			DirPosition position = globalPositions.get(key);
			// Unlike addPos, this puts the DirPosition into the map only when creating it; later
			// positions are added to the existing object in place.
			if (position == null) {
				position = new DirPosition(newPos.getContract());
				globalPositions.put(key, position);
			}
			// Each Position is filed under its own direction, so opposite-direction holdings of
			// one account and contract share a single DirPosition.
			position.addPositionObject(newPos.getPositionDirection(), newPos);
		}
	}

	/**
	 * 设置全局挂单
	 * 
	 * @param accountID
	 * @param contractCode
	 * @param positionDirection
	 * @param entryHangingVol
	 * @param exitHangingVol
	 */
	public void setGlobalHangingVol(String accountID, String contractCode, int positionDirection, int entryHangingVol,
			int exitHangingVol) {
		// Entry and exit volumes for one direction are set under a single lock, so
		// getGlobalHangingVol never observes one of them changed without the other.
		synchronized (globalHangings) {
			DirHanging dirHanging = getNotNullDirHanging(globalHangings, accountID, contractCode);
			dirHanging.setEntryHangingVol(positionDirection, entryHangingVol);
			dirHanging.setExitHangingVol(positionDirection, exitHangingVol);
		}
	}

	/**
	 * 添加一个仓位对象
	 * 
	 * @param newPos
	 */
	public void addPos(Position newPos) {
		PosKey key = buildPosKey(newPos.getAccountID(), newPos.getContract().getContractCode());
		DirPosition position = positions.get(key);
		if (position == null)
			position = new DirPosition(newPos.getContract());
		position.addPositionObject(newPos.getPositionDirection(), newPos);
		// The put runs even when the entry already existed, in which case it stores the same
		// object again.
		positions.put(key, position);
	}

	/**
	 * 添加一个仓位对象，同时以其副本添加子策略仓位
	 * 
	 * @param newPos
	 * @param subStrategyID
	 */
	public void addPos(Position newPos, String subStrategyID) {
		addPos(newPos);
		// addSubPos calls setSubStrategyID on the object it receives, and here that object is the
		// result of newPos.clone() rather than newPos.
		addSubPos(newPos.clone(), subStrategyID);
	}

	/**
	 * 添加子策略仓位对象
	 * 
	 * @param newPos
	 * @param subStrategyID
	 */
	public void addSubPos(Position newPos, String subStrategyID) {
		// The ID is written to the Position before the key is built; a null ID stays null on the
		// Position, while the key uses "#D".
		newPos.setSubStrategyID(subStrategyID);
		SubPosKey key = buildPosKey(subStrategyID, newPos.getAccountID(), newPos.getContract().getContractCode());
		DirPosition position = subPositions.get(key);
		if (position == null)
			position = new DirPosition(newPos.getContract());
		position.addPositionObject(newPos.getPositionDirection(), newPos);
		subPositions.put(key, position);
	}

	/**
	 * 设置本stp挂单
	 * 
	 * @param accountID 账户ID
	 * @param contractCode 合约
	 * @param positionDirection 持仓方向
	 * @param entryHangingVol 开仓挂单
	 * @param exitHangingVol 平仓挂单
	 */
	public void setHangingVol(String accountID, String contractCode, int positionDirection, int entryHangingVol,
			int exitHangingVol) {
		// Local counterpart of setGlobalHangingVol, working on this instance's hangings without a
		// lock.
		DirHanging dirHanging = getNotNullDirHanging(hangings, accountID, contractCode);
		dirHanging.setEntryHangingVol(positionDirection, entryHangingVol);
		dirHanging.setExitHangingVol(positionDirection, exitHangingVol);
	}

	/**
	 * 
	 * @param accountID 账户ID
	 * @param contractCode 合约
	 * @return 仓位对象
	 */
	public DirPosition getGlobalDirPositionObject(String accountID, String contractCode) {
		// Returns null when the key is absent; unlike the hanging lookups, this creates no entry.
		PosKey key = buildPosKey(accountID, contractCode);
		return globalPositions.get(key);
	}

	/**
	 * 获取指定合约的多/空仓位对象
	 * 
	 * @param accountID 账户ID
	 * @param contractCode 合约
	 * @return 仓位对象
	 */
	public DirPosition getDirPositionObject(String accountID, String contractCode) {
		PosKey key = buildPosKey(accountID, contractCode);
		return positions.get(key);
	}

	/**
	 * 
	 * @param subStrategyID 子策略ID
	 * @param accountID 账户ID
	 * @param contractCode 合约
	 * @return 仓位对象
	 */
	public DirPosition getDirPositionObject(String subStrategyID, String accountID, String contractCode) {
		// A null subStrategyID is looked up under "#D", which matches how addSubPos and calcByKey
		// store it.
		SubPosKey key = buildPosKey(subStrategyID, accountID, contractCode);
		return subPositions.get(key);
	}

	/**
	 * 去掉一个子策略下的持仓对象
	 * 
	 * @param subStrategyID 子策略ID
	 */
	public void removeDirPositionObject(String subStrategyID) {
		// Uses the same array-copy iteration as removeGlobalPos and logs once per removed key, so
		// a sub-strategy holding three contracts logs three times.
		for (SubPosKey key : subPositions.keySet().toArray(new SubPosKey[0])) {
			if (key.getSubStrategyID().equals(subStrategyID)) {
				log.info("删除持仓分组:" + subStrategyID);
				subPositions.remove(key);
			}
		}
	}

	/**
	 * 计算所有合约的总浮动盈亏
	 * 
	 * @return 总浮动盈亏
	 */
	public double getTotalPositionProfitMoney() {
		double totalProfit = 0;
		for (DirPosition position : positions.values()) {
			Contract contract = position.getContract();
			// Futures profit is converted to money by contract size and price factor, e.g. profit
			// 2.5 with size 10 and factor 1 adds 25; other contract types are added unscaled. Only
			// this instance's positions are summed.
			if (contract.getContractType() == ContractType.FUTURES)
				totalProfit += position.getTotalPositionProfit() * contract.getContractSizeValue()
						* position.getContract().getPriceFactor();
			else
				totalProfit += position.getTotalPositionProfit();
		}
		return totalProfit;
	}

	/**
	 * 计算所有合约的总浮动盈亏,滑点形成的交易价视为最新价
	 * 
	 * @return 总浮动盈亏
	 */
	public double getTotalPositionProfitMoneySliding() {
		double totalProfit = 0;
		for (DirPosition position : positions.values()) {
			Contract contract = position.getContract();
			// Applies the same futures scaling as getTotalPositionProfitMoney, using the sliding
			// profit figure.
			if (contract.getContractType() == ContractType.FUTURES)
				totalProfit += position.getTotalPositionProfitSliding() * contract.getContractSizeValue()
						* position.getContract().getPriceFactor();
			else
				totalProfit += position.getTotalPositionProfitSliding();
		}
		return totalProfit;
	}

	/**
	 * 获取所有合约平仓盈亏和
	 * 
	 * @return
	 */
	public double getTotalExitProfitMoney() {
		double totalProfit = 0;
		for (DirPosition position : positions.values()) {
			Contract contract = position.getContract();
			// Applies the same scaling rule to realized exit profit.
			if (contract.getContractType() == ContractType.FUTURES)
				totalProfit += position.getTotalExitProfit() * contract.getContractSizeValue()
						* position.getContract().getPriceFactor();
			else
				totalProfit += position.getTotalExitProfit();
		}
		return totalProfit;
	}

	/**
	 * 计算所有合约平仓盈亏和，滑点形成的交易价视为平仓价
	 * 
	 * @return
	 */
	public double getTotalExitProfitMoneySliding() {
		double totalProfit = 0;
		for (DirPosition position : positions.values()) {
			Contract contract = position.getContract();
			// Applies the same scaling rule to the sliding exit profit.
			if (contract.getContractType() == ContractType.FUTURES)
				totalProfit += position.getTotalExitProfitSliding() * contract.getContractSizeValue()
						* position.getContract().getPriceFactor();
			else
				totalProfit += position.getTotalExitProfitSliding();
		}
		return totalProfit;
	}

	/**
	 * Returns the shared static map itself, not a copy; code that iterates or changes it should
	 * synchronize on it as this class does.
	 */
	public Map<PosKey, DirPosition> getGlobalPositions() {
		return globalPositions;
	}

	public Map<PosKey, DirPosition> getPositions() {
		return positions;
	}

	public Map<SubPosKey, DirPosition> getSubPositions() {
		return subPositions;
	}

	/**
	 * globalHangings is also public, so this returns the same object that is reachable as
	 * PosManager.globalHangings.
	 */
	public Map<PosKey, DirHanging> getGlobalHangings() {
		return globalHangings;
	}

	public Map<PosKey, DirHanging> getHangings() {
		return hangings;
	}

	/**
	 * @param md
	 */
	private void updateTotalPosByMD(MD md) {
		// 合约行情变更,用最新价重新计算受影响的持仓
		for (PosKey key : positions.keySet()) {
			DirPosition p = positions.get(key);
			if (p == null)
				continue;

			// Contract.valueOf resolves the key's contract code so that an option's underlying can
			// be checked.
			Contract contObj = Contract.valueOf(key.getContractCode());
			if (contObj.getContractCode().equals(md.getContractCode())) {// 最新价
				p.updateByLP(md.getLatestPrice());
				p.updateByAP(md.getBidPrice1(), md.getAskPrice1());
				// A direct match updates the last price and the best bid/ask, and continue then
				// skips the underlying check.
				continue;
			}
			Option option = contObj.getOption();
			// Otherwise an option whose underlying is the quoted contract receives the
			// underlying's last price; all other positions are left untouched.
			if (option != null && option.getUnderlying().equals(md.getContractCode())) {// 标的物价格
				p.updateByUnderlyingLP(md.getLatestPrice());
			}
		}
	}

	/**
	 * @param md
	 */
	private void updateSubPosByMD(MD md) {
		// Mirrors updateTotalPosByMD over subPositions.
		for (SubPosKey key : subPositions.keySet()) {
			DirPosition p = subPositions.get(key);
			if (p == null)
				continue;

			Contract contObj = Contract.valueOf(key.getContractCode());
			if (contObj.getContractCode().equals(md.getContractCode())) {// 最新价
				p.updateByLP(md.getLatestPrice());
				p.updateByAP(md.getBidPrice1(), md.getAskPrice1());
				continue;
			}
			Option option = contObj.getOption();
			if (option != null && option.getUnderlying().equals(md.getContractCode())) {// 标的物价格
				p.updateByUnderlyingLP(md.getLatestPrice());
			}
		}
	}

	/**
	 * 计算持仓
	 * 
	 * @param result 成交回报
	 */
	private static void calcByKey(OrderRelevant orderRelevant, OrderDealResult result, Map posMap, PosKey posKey,
			MD latestMd, boolean global) {

		DirPosition position = null;
		// A missing entry is logged as a warning and created from the deal's contract code, so a
		// fill is still booked without a prior addPos.
		if (!posMap.containsKey(posKey)) {
			log.warn("持仓统计未找到对应持仓对象:" + posKey);
			position = new DirPosition(result.getContractCode());
			posMap.put(posKey, position);
		} else {
			position = (DirPosition) posMap.get(posKey);
		}

		Position pos = null;
		// 需要知道开平类型，如果平仓，持仓方向与成交方向相反
		int OC, holdDirection;
		// The global map uses the offset derived from the real OC type, and the instance maps use
		// the order's own offset.
		OC = global ? TraderUtil.getOffset(orderRelevant.getReadlOCType()) : orderRelevant.getOffset();
		// With OC 1 the fill is booked on the deal direction itself; any other value flips it,
		// e.g. a deal with direction 1 and OC 2 lands on the direction -1 position.
		if (OC == 1)
			holdDirection = result.getDirection();
		else
			holdDirection = -1 * result.getDirection();
		if (position.contains(holdDirection))
			pos = position.getDirPositionObject(holdDirection);
		else {
			// A missing direction is first seeded with a zero-volume Position so that it exists
			// before updateByDeal runs; for sub-strategy keys the Position is also given the
			// sub-strategy ID.
			pos = new Position(Contract.valueOf(result.getContractCode()), holdDirection, 0/* 零仓建仓 */, 0,
					0, result.getAccountID());
			if (posKey instanceof SubPosKey)
				pos.setSubStrategyID(orderRelevant.getSubStrategyID());
			position.addPositionObject(holdDirection, pos);
		}

		// 根据方向、成交价格、数量、开平标识更新持仓
		position.updateByDeal(result.getDirection(), result.getDealPrice(), result.getDealVol(), OC);

		// When market data is supplied, the last price is applied right after the fill; when it is
		// null, the position keeps its previous price.
		if (latestMd != null)
			position.updateByLP(latestMd.getLatestPrice());
	}

	private static PosKey buildPosKey(String accountID, String contractCode) {
		return new PosKey(accountID, contractCode);
	}

	private static SubPosKey buildPosKey(String subStrategyID, String accountID, String contractCode) {
		// A null ID becomes "#D", so every path that builds a SubPosKey files strategy-less
		// positions and deals in one group.
		if (subStrategyID == null)
			subStrategyID = "#D";// 防止null值
		return new SubPosKey(subStrategyID, accountID, contractCode);
	}
}
