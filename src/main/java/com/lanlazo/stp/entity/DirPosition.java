/*
 * Groups the Position objects of one contract by direction, with 1 for long and -1 for short in
 * getPosPair. It forwards price and deal updates to them. Most per-direction getters return 0 or
 * 0.0 when that direction has no Position. Totals sum over every stored Position, and the net
 * figures combine the long and short volumes. Positions must be added with addPositionObject
 * before updateByDeal, updateByPrice or updateByPriceSliding can reach them.
 */
package com.lanlazo.stp.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 某个符号的合约代码下的所有的多空方向仓位信息
 * 
 * 
 */
public class DirPosition implements Serializable {
	private static final long serialVersionUID = 6983782268798093392L;

	private Contract contract;
	/**
	 * Keyed by direction. Insertion order fixes the order of the totals' iteration and of
	 * toString.
	 */
	private Map<Integer, Position> objs = new LinkedHashMap<Integer, Position>(2);

	public DirPosition(String contractCode) {
		this(Contract.valueOf(contractCode));
	}

	public DirPosition(Contract contract) {
		this.contract = contract;
	}

	public Contract getContract() {
		return contract;
	}

	/**
	 * 获取指定方向的仓位对象
	 */
	public Position getDirPositionObject(int direction) {
		// This returns null when the direction is absent, unlike the numeric getters that follow.
		return objs.get(direction);
	}

	/**
	 * 获取某个方向的开仓总价
	 * 
	 * @param direction
	 */
	public double getDirTotalEntryPrice(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;
		return obj.getTotalEntryPrice();
	}

	/**
	 * 获取指定方向的平仓总价
	 */
	public double getDirTotalExitPrice(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;

		return obj.getTotalExitPrice();
	}

	/**
	 * 获取指定方向的单一方向仓位
	 * 
	 * @return 如果指定方向是空，则也是返回正数；long返回多头仓位；short返回空头仓位
	 */
	public int getDirPosition(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0;

		return obj.getCurrentVol();
	}

	/**
	 * 净持仓数量(多头持仓-空头持仓)
	 */
	public int getNetPosition() {
		int[] arr = getPosPair();
		// For example, 5 long and 2 short give 3. With neither side present, the result is 0.
		return arr[0] - arr[1];
	}

	/**
	 * 获取指定方向的开仓数量
	 */
	public int getDirTotalEntryVol(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0;

		return obj.getEntryVol();
	}

	/**
	 * 获取指定方向的平仓数量
	 */
	public int getDirTotalExitVol(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0;

		return obj.getExitVol();
	}

	/**
	 * 获取某个方向的开仓均价(开仓均价=累计的(每次的开仓价格*开仓数量)/累计开仓数量)
	 */
	public double getDirTotalEntryAvgPrice(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;

		return obj.getTotalEntryAvgPrice();
	}

	/**
	 * 获取指定方向平仓均价 (平仓均价=累计的(每次的平仓价格*平仓数量)/累计平仓数量)
	 */
	public double getDirTotalExitAvgPrice(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;

		return obj.getTotalExitAvgPrice();
	}

	/**
	 * 获取指定方向的 持仓均价-盯市（持仓均价=持仓盈亏/手数/合约乘数+结算价）
	 */
	public double getDirPositionAvgPriceSliding(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;

		return obj.getPositionAvgPriceSliding();
	}

	/**
	 * 获取净仓方向的持仓均价-盯市（加权平均） */
	public double getNetPositionAvgPriceSliding() {
		// A net position of zero returns 0.0 to avoid dividing by zero. Otherwise the short side
		// is subtracted, for example 3 long at 100 and 1 short at 90 give (300 - 90) / 2 = 105.
		int[] posArr = getPosPair();
		int netPos = posArr[0] - posArr[1];
		if (netPos == 0)
			return 0.0;

		double lPrice = getDirPositionAvgPriceSliding(1);
		double sPrice = getDirPositionAvgPriceSliding(-1);

		// 加权平均
		return (lPrice * posArr[0] - sPrice * posArr[1]) / netPos;
	}

	/**
	 * 获取指定方向的 持仓盈亏-盯市 (持仓盈亏= 类型一:浮动盈亏(多头头寸) =（最新价-开仓均价） *持仓手数 *合约乘数 类型二:浮动盈亏(空头头寸)=（开仓均价
	 * -最新价） *持仓手数 * 合约乘数）
	 */
	public double getDirPositionProfitSliding(int direction) {
		Position obj = objs.get(direction);

		if (obj == null)
			return 0.0;

		return obj.getPositionProfitSliding();
	}

	/**
	 * 获取某个方向的平仓盈亏(平仓盈亏= （平仓均价 – 开仓均价） * 平仓手数 * 合约乘数)
	 */
	public double getDirExitProfitSliding(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;

		return obj.getExitProfitSliding();
	}

	/**
	 * 获取指定方向的 持仓均价 (持仓均价=盈亏/手数/合约乘数)
	 */
	public double getDirPositionAvgPrice(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;

		return obj.getPositionAvgPrice();
	}

	/**
	 * 获取净仓方向的 持仓均价（加权平均，先算总金额）
	 */
	public double getNetPositionAvgPrice() {
		// Same weighting as the sliding version, but built on getDirPositionAvgPrice. A net of
		// zero also returns 0.0 here.
		int[] posArr = getPosPair();
		int netPos = posArr[0] - posArr[1];
		if (netPos == 0)
			return 0.0;

		double lPrice = getDirPositionAvgPrice(1);
		double sPrice = getDirPositionAvgPrice(-1);

		// 加权平均
		return (lPrice * posArr[0] - sPrice * posArr[1]) / netPos;
	}

	/**
	 * 获取指定方向的 持仓盈亏(持仓盈亏= (最新价-开仓均价）*持仓手数 * 合约乘数)
	 */
	public double getDirPositionProfit(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;

		return obj.getPositionProfit();
	}

	/**
	 * 获取某个方向平仓盈亏(平仓盈亏= （平仓均价 – 开仓均价） * 平仓手数 * 合约乘数)
	 */
	public double getDirExitProfit(int direction) {
		Position obj = objs.get(direction);
		if (obj == null)
			return 0.0;

		return obj.getExitProfit();
	}

	/**
	 * 获取仓位的总持仓-盯市盈亏{{持仓盈亏= (结算价-开仓均价） *持仓手数 * 合约乘数 (用结算价计算)}}
	 */
	public double getTotalPositionProfitSliding() {
		double totalPositionProfit = 0.0;
		// The sum runs over every stored direction. An empty map gives 0.0.
		for (Position obj : objs.values())
			totalPositionProfit += obj.getPositionProfitSliding();

		return totalPositionProfit;
	}

	/**
	 * 获取仓位的总持仓盈亏 {{持仓盈亏= （最新价-开仓均价） *持仓手数 * 合约乘数}}
	 * 
	 */
	public double getTotalPositionProfit() {
		double totalPositionProfit = 0.0;
		for (Position obj : objs.values())
			totalPositionProfit += obj.getPositionProfit();

		return totalPositionProfit;
	}

	/**
	 * 仓位的总平仓-盯市盈亏;平仓盈亏= (平仓均价 – 开仓均价） * 平仓手数 * 合约乘数
	 */
	public double getTotalExitProfitSliding() {
		double totalCloseProfit = 0.0;
		for (Position obj : objs.values())
			totalCloseProfit += obj.getExitProfitSliding();

		return totalCloseProfit;
	}

	/**
	 * 仓位的总平仓盈亏;平仓盈亏= (平仓均价 – 开仓均价） * 平仓手数 * 合约乘数
	 */
	public double getTotalExitProfit() {
		double totalCloseProfit = 0.0;
		for (Position obj : objs.values())
			totalCloseProfit += obj.getExitProfit();

		return totalCloseProfit;
	}

	public Map<Integer, Position> getPositionMap() {
		// Returns the live map, so changes made by the caller affect this object.
		return objs;
	}

	/**
	 * 是否被包含
	 */
	public boolean contains(int direction) {
		return objs.containsKey(direction);
	}

	/**
	 * 增加仓位的对象
	 */
	public void addPositionObject(int direction, Position obj) {
		// An existing Position for the same direction is replaced.
		objs.put(direction, obj);
	}

	/**
	 * 根据行情最新价重新统计仓位
	 * 
	 * @param lp
	 *            最新价
	 */
	public void updateByLP(double lp) {
		for (Position obj : objs.values())
			obj.updateByLP(lp);
	}

	/**
	 * 根据买一价和卖一价更新仓位，多头用买一价，空头用卖一价
	 * @param bidPrice 买一价
	 * @param askPrice 卖一价
	 */
	public void updateByAP(double bidPrice,double askPrice){
		for (Position obj : objs.values()) {
			// Any direction other than 1 receives the ask price.
			if (obj.getPositionDirection() == 1) {
				obj.updateByAP(bidPrice);
			} else {
				obj.updateByAP(askPrice);
			}
		}
	}
	
	/**
	 * 更新标的物的最新价
	 * 
	 * @param underlyingLp
	 *            标的物的最新价
	 */
	public void updateByUnderlyingLP(double underlyingLp) {
		for (Position obj : objs.values())
			obj.updateByUnderlyingLP(underlyingLp);
	}

	/**
	 * 根据乙方对冲价格更新指定仓位<br>
	 * 
	 * @param price
	 *            对冲最新价
	 * @param direction
	 *            方向
	 * @return 返回对应方向的仓位盯市盈亏
	 */
	public double updateByPrice(double price, int direction) {
		// There is no null check. A direction that was never added fails with a
		// NullPointerException.
		return objs.get(direction).updateByPrice(price);
	}

	/**
	 * 根据乙方滑点对冲价格更新指定仓位<br>
	 * 
	 * @param price
	 *            对冲最新价
	 * @param direction
	 *            方向
	 * @return 返回对应方向的仓位盯市盈亏
	 */
	public double updateByPriceSliding(double price, int direction) {
		return objs.get(direction).updateByPriceSliding(price);
	}

	/**
	 * 根据最新的甲方成交数据来重新统计仓位<br>
	 * 
	 * @param dealDirection
	 *            甲方买卖方向
	 * @param dealPrice
	 *            甲方成交价格
	 * @param dealVol
	 *            甲方成交数量
	 * @param offset
	 *            开平标记
	 */
	public void updateByDeal(int dealDirection, double dealPrice, int dealVol, int offset) {
		// The target Position depends on the offset, and a missing one throws
		// IllegalArgumentException before any update happens.
		Position obj = findNotNullPositionObject(dealDirection, offset);

		obj.updateByDeal(dealDirection, dealPrice, dealVol, offset);
	}

	/**
	 * 更新仓位的备注信息
	 */
	public void updateRemark(String remark) {
		for (Position obj : objs.values())
			obj.setRemark(remark);
	}

	/**
	 * 获取长短头寸的仓位对中的手数
	 * 
	 * @return [long,short]
	 */
	private int[] getPosPair() {
		// A missing side counts as 0 lots. Index 0 holds the long volume and index 1 the short
		// volume.
		int[] arr = new int[2];
		Position longPosObj = objs.get(1);
		Position shortPosObj = objs.get(-1);

		if (longPosObj != null)
			arr[0] = longPosObj.getCurrentVol();

		if (shortPosObj != null)
			arr[1] = shortPosObj.getCurrentVol();

		return arr;
	}

	/**
	 * 开仓时取成交方向的仓位，平仓时取相反方向的仓位
	 */
	private Position findNotNullPositionObject(int direction, int offset) {
		Position obj = null;
		// An offset of 1 selects the deal direction, and every other offset selects the opposite
		// one. For example, a close deal with direction -1 updates the Position under key 1.
		if (offset == 1) {
			obj = objs.get(direction);
		} else {
			obj = objs.get(-direction);
		}

		if (obj == null) {
			throw new IllegalArgumentException("未找到持仓:" + direction);
		}

		return obj;
	}

	@Override
	public String toString() {
		return "DirPosition[" + objs.values() + "]";
	}
}
