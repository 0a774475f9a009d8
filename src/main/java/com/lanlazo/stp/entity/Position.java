/*
 * Tracks one account's holding in one contract on one side. It updates volumes, average cost and
 * several profit figures as fills and prices arrive. updateByDeal applies each fill: an open adds
 * a lot to a first-in-first-out queue and re-averages the cost, while a close consumes lots from
 * the head to book realized profit. The price-driven update methods then recompute floating,
 * order-book and exercise profit from the current volume and average cost, so they reflect a fill
 * only after updateByDeal has run. Two parallel sets of figures are kept: a "sliding" set based on
 * a plain weighted average, and a set based on the lot queue.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.util.MathUtil;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 持仓
 */
public class Position implements Serializable, Cloneable {
	private static final long serialVersionUID = -1059441078653198897L;
	
	private Contract contract;
	/** 持仓方向(1：多头 -1：空头) **/
	private int positionDirection;
	/** 买入价格总额 **/
	private double totalEntryPrice;
	/** 卖交价格总额 **/
	private double totalExitPrice;
	
	/** 持有手数 **/
	private int currentVol;
	/** 昨持仓数量(证券有用这个)**/
	private int yesterdayVol;
	/** 今持仓数量(证券有用这个)**/
	private int todayVol;	

	/** 买入量 **/
	private int entryVol;
	/** 卖出量 **/
	private int exitVol;
	/** 持仓均价滑点 **/
	private double positionAvgPriceSliding;

	/** 持仓盈亏(滑点) **/
	private double positionProfitSliding;	
	/** 平仓盈亏(滑点)**/
	private double exitProfitSliding;
	/** 盘口盈亏(滑点)**/
	private double plateProfitSliding;
	/** 行权盈亏(滑点) **/
	private double exeProfitSliding;
	
	/** 持仓均价 **/
	private double positionAvgPrice;	
	/** 持仓盈亏 **/
	private double positionProfit;
	/** 平仓盈亏**/
	private double exitProfit;	
	/** 盘口盈亏 **/
	private double plateProfit;
	/** 行权盈亏 **/
	private double exeProfit;
	
	private String accountID;
	
	/**
	 * Default sub-strategy tag, shown by toString.
	 */
	private String subStrategyID = "#D";
	
	/**
	 * Open lots in fill order: opens append at the tail, closes consume from the head, and a lot
	 * is removed once its leftVol reaches 0.
	 */
	private LinkedList<DealEntity> dealEntities = new LinkedList<Position.DealEntity>();
	
	private String remark;
	
	public Position() {}
	
	public Position(Contract contract, int positionDirection, String accountID) {
		// Starts flat, with all volumes zero.
		this(contract, positionDirection, 0, 0, 0, accountID);
	}
	
	/**
	 * @param contract 合约
	 * @param positionDirection 持仓方向
	 * @param currentVol 当前持仓数
	 * @param entryVol 买入量
	 * @param exitVol 卖出量
	 * @param accountID 账户
	 */
	public Position(Contract contract, int positionDirection, 
			int currentVol, int entryVol, int exitVol, String accountID) {
		this(contract, positionDirection, currentVol, entryVol, exitVol, accountID, 0, 0);
	}
	
	/**
	 * @param contract 合约
	 * @param positionDirection 持仓方向
	 * @param currentVol 当前持仓数
	 * @param entryVol 买入量
	 * @param exitVol 卖出量
	 * @param accountID 账户
	 * @param yesterdayVol 昨仓
	 * @param todayVol 今仓
	 */
	public Position(Contract contract, int positionDirection, 
			int currentVol, int entryVol, int exitVol, String accountID, int yesterdayVol, int todayVol) {
		this.contract = contract;
		this.positionDirection = positionDirection;
		this.currentVol = currentVol;
		this.entryVol = entryVol;
		this.exitVol = exitVol;
		this.accountID = accountID;
		
		this.yesterdayVol = yesterdayVol;
		this.todayVol = todayVol;
	}
		
	/**
	 * 当有新的最新价到达的时候，调用这个方法来更新盈亏
	 * @param lp
	 */
	public void updateByLP(double lp) {
		// A price of 0 is treated as no quote and leaves the previous profit untouched.
		if(lp == 0)	return;
		// Example: long 3 lots at average 12 with last price 13 gives (13-12)*3*1 = 3; the same
		// numbers on a short give -3.
		positionProfitSliding = (lp-positionAvgPriceSliding)*this.currentVol*this.positionDirection;
		positionProfit = (lp-positionAvgPrice)*this.currentVol*this.positionDirection;
	}
	
	/**
	 * 当有新的盘口到达的时候，调用这个方法来更新盈亏(有一定的滑点)
	 * @param ap
	 */
	public void updateByAP(double ap) {
		// Same zero guard as updateByLP; the order-book price only feeds the plate profit fields.
		if(ap == 0)	return;
		plateProfitSliding = (ap-positionAvgPriceSliding)*this.currentVol*this.positionDirection;
		plateProfit = (ap-positionAvgPrice)*this.currentVol*this.positionDirection;
	}
	
	/**
	 * 根据合约对应的期货最新价，更新盈亏(总盈亏和滑点盈亏取一致值)
	 * @param underlyingLp
	 */
	public void updateByUnderlyingLP(double underlyingLp) {
		if(underlyingLp == 0)	return;
		// Contracts without an option leave both exercise fields unchanged.
		Option option = contract.getOption();
		if(option != null){
			double profit = 0;
			int optionDir = option.getOptionType().getFactor();
			// Each remaining lot contributes its exercise value minus its own price, weighted by
			// its unconsumed leftVol, so closed lots do not count.
			for (DealEntity deal : dealEntities){
				profit += ((underlyingLp - option.getStrikePrice()) * positionDirection * optionDir 
						- deal.dealPrice * positionDirection) * deal.leftVol;
			}
			exeProfit = profit;
			// The sliding figure uses the overall average and the current volume instead of
			// walking the lots.
			exeProfitSliding = ((underlyingLp - option.getStrikePrice()) * positionDirection * optionDir 
					- positionAvgPriceSliding * positionDirection) * currentVol;
		}
	}
	
	/**
	 * 根据固定价格，进行盈亏测算(Sliding not included);
	 * @param price
	 */
	public double updateByPrice(double price) {
		// What-if only: returns the profit at the given price without storing it.
		return (price-positionAvgPrice)*this.currentVol*this.positionDirection;
	}
	
	/**
	 * 根据固定价格，进行盈亏测算(Sliding included)
	 * @param price
	 */
	public double updateByPriceSliding(double price) {
		// Same as updateByPrice but based on the sliding average; nothing is stored.
		return (price-positionAvgPriceSliding)*this.currentVol*this.positionDirection;
	}
	
	/**
	 * Appends a fresh lot with leftVol equal to dealVol. updateByDeal calls this on every open;
	 * calling it directly adds a lot without changing volumes or averages.
	 */
	public void addDealEntry(double dealPrice, int dealVol){
		dealEntities.addLast(new DealEntity(dealPrice, dealVol));
	}	
	
	/**
	 * 根据新的成交信息来调整持仓
	 * @param dealDirection 成交方向
	 * @param dealPrice	成交均价
	 * @param dealVol 成交量
	 * @param offset 开仓/平/平今(给期货版用的，期货会告诉你当前是平仓还是平今，接口中有offsetFlag)
	 */
	public void updateByDeal(int dealDirection, double dealPrice, int dealVol, int offset) {
		// A fill must satisfy dealDirection*offset == positionDirection with positive volume, or a
		// RuntimeException is thrown. For example, on a long position (1) an opening buy is 1*1
		// and a closing sell is -1*-1, so both pass, while a closing buy fails.
		if(dealDirection*offset != positionDirection || dealVol <= 0)
			throw new RuntimeException("成交回报错误，持仓方向:" + positionDirection 
					+ "，成交方向:" + dealDirection + "，开平:" + offset);
		// An offset of 1 opens; any other value that passes the check above is handled as a close.
		if (offset == 1) {
			totalEntryPrice += dealPrice*dealVol;
			
			// Example: 2 lots at 10 then 3 lots at 12 gives (10*2+12*3)/5 = 11.2 for both
			// averages.
			positionAvgPriceSliding = (positionAvgPriceSliding*currentVol + dealPrice*dealVol)/(currentVol+dealVol);
			positionAvgPrice = (positionAvgPrice*currentVol + dealPrice*dealVol)/(currentVol+dealVol);			
			
			addDealEntry(dealPrice, dealVol);
			currentVol += dealVol;
			entryVol += dealVol;
			
		} else {
			totalExitPrice += dealPrice*dealVol;
			// Sliding realized profit uses the unchanged overall average: closing 4 of the 5 lots
			// above at 13 adds (13-11.2)*4 = 7.2.
			exitProfitSliding += (dealPrice - positionAvgPriceSliding)*dealVol*this.positionDirection;
			if (dealEntities.size() > 0) {
				DealEntity dealEntity;
				int dealVolContext = dealVol;
				// First-in-first-out matching: each pass takes min(remaining volume, head lot's
				// leftVol). Closing 4 at 13 against lots 2@10 and 3@12 books (13-10)*2 + (13-12)*2
				// = 8 and leaves 1 lot at 12.
				while ((dealEntity = dealEntities.peek()) != null && dealVolContext > 0) {
					int v = Math.min(dealVolContext, dealEntity.leftVol);
					exitProfit += (dealPrice - dealEntity.dealPrice)*v*this.positionDirection;
					dealEntity.leftVol -= v;
					dealVolContext -= v;
					
					if (dealEntity.leftVol == 0)
						dealEntities.removeFirst();
					// Removes the consumed cost from the average: (11.2*5 - 10*2)/3 = 12 after the
					// first lot. A full close sets 0 instead of dividing by zero.
					if(currentVol == v)
						positionAvgPrice = 0;
					else
						positionAvgPrice = (positionAvgPrice*currentVol - dealEntity.dealPrice*v)/(currentVol - v);
					currentVol -= v;
					// For stock contracts a close reduces yesterday's volume; todayVol is not
					// touched here.
					if(this.contract.isStock())	yesterdayVol -= v;
				}
			} else {
				currentVol -= dealVol;
				if(this.contract.isStock())	yesterdayVol -= dealVol;
			}
			exitVol += dealVol;
		} 
		// Once flat or over-closed, the averages and every unrealized profit figure are zeroed;
		// realized profit is kept.
		if (currentVol <= 0) {
			resetPositionAvgPrice();			
			resetPositionProfit();	
			resetPlateProfit();
			resetExeProfit();
		}
		// Realized profit is cleared only when totalEntryPrice is 0 or the volume has gone
		// negative.
		if (totalEntryPrice == 0 || currentVol < 0) {
			resetExitProfit();
		}
	}
	
	public Contract getContract() {
		return contract;
	}

	public int getPositionDirection() {
		return positionDirection;
	}
	
	public double getTotalEntryPrice() {
		return totalEntryPrice;
	}

	public double getTotalExitPrice() {
		return totalExitPrice;
	}

	/**
	 * Averages over every open ever made, unlike positionAvgPrice; returns 0 before the first
	 * open.
	 */
	public double getTotalEntryAvgPrice() {
		if(entryVol == 0)	return 0;
		return totalEntryPrice / entryVol;
	}

	public double getTotalExitAvgPrice() {
		if(exitVol == 0)	return 0;
		return totalExitPrice / exitVol;
	}
	
	public int getCurrentVol() {
		return currentVol;
	}

	public int getEntryVol() {
		return entryVol;
	}

	public int getExitVol() {
		return exitVol;
	}

	public double getPositionAvgPriceSliding() {
		return positionAvgPriceSliding;
	}

	public double getPositionProfitSliding() {
		return positionProfitSliding;
	}
	
	public double getPlateProfitSliding() {
		return plateProfitSliding;
	}

	public double getExitProfitSliding() {
		return exitProfitSliding;
	}
	
	public double getExeProfitSliding() {
		return exeProfitSliding;
	}
	
	public double getPositionAvgPrice() {
		return positionAvgPrice;
	}

	public double getPositionProfit() {
		return positionProfit;
	}

	public double getPlateProfit() {
		return plateProfit;
	}

	public double getExitProfit() {
		return exitProfit;
	}
		
	public double getExeProfit() {
		return exeProfit;
	}
	
	public String getRemark() {
		return remark;
	}

	public int getYesterdayVol() {
		return yesterdayVol;
	}

	public void setYesterdayVol(int yesterdayVol) {
		this.yesterdayVol = yesterdayVol;
	}

	public int getTodayVol() {
		return todayVol;
	}

	public void setTodayVol(int todayVol) {
		this.todayVol = todayVol;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setCurrentVol(int currentVol) {
		this.currentVol = currentVol;
	}

	public void setEntryVol(int entryVol) {
		this.entryVol = entryVol;
	}

	public void setExitVol(int exitVol) {
		this.exitVol = exitVol;
	}
	
	public void setPositionDirection(int positionDirection) {
		this.positionDirection = positionDirection;
	}
	public void setExitProfit(double exitProfit) {
		this.exitProfit = exitProfit;
	}
	
	public void setPositionProfit(double positionProfit) {
		this.positionProfit = positionProfit;
	}
	
	public void setPlateProfit(double plateProfit) {
		this.plateProfit = plateProfit;
	}

	public void setTotalEntryPrice(double totalEntryPrice) {
		this.totalEntryPrice = totalEntryPrice;
	}

	public void setTotalExitPrice(double totalExitPrice) {
		this.totalExitPrice = totalExitPrice;
	}

	public void setPositionAvgPriceSliding(double positionAvgPriceSliding) {
		this.positionAvgPriceSliding = positionAvgPriceSliding;
	}

	public void setPositionProfitSliding(double positionProfitSliding) {
		this.positionProfitSliding = positionProfitSliding;
	}
	
	public void setPlateProfitSliding(double plateProfitSliding) {
		this.plateProfitSliding = plateProfitSliding;
	}
	
	public void setExitProfitSliding(double exitProfitSliding) {
		this.exitProfitSliding = exitProfitSliding;
	}
	
	public void setPositionAvgPrice(double positionAvgPrice) {
		this.positionAvgPrice = positionAvgPrice;
	}
	
	public void setExeProfit(double exeProfit) {
		this.exeProfit = exeProfit;
	}
	
	public void setExeProfitSliding(double exeProfitSliding) {
		this.exeProfitSliding = exeProfitSliding;
	}
	
	public String getSubStrategyID() {
		return subStrategyID;
	}

	public void setSubStrategyID(String subStrategyID) {
		this.subStrategyID = subStrategyID;
	}
	
	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * Each reset helper clears a sliding/non-sliding pair together, so the two sets stay in step.
	 */
	private void resetPositionAvgPrice() {
		positionAvgPriceSliding = 0;
		positionAvgPrice = 0;
	}

	private void resetPositionProfit() {
		positionProfitSliding = 0;
		positionProfit = 0;
	}
	
	private void resetPlateProfit() {
		plateProfitSliding = 0;
		plateProfit = 0;
	}
	
	private void resetExeProfit() {
		exeProfit = 0;
		exeProfitSliding = 0;
	}
	
	private void resetExitProfit() {
		exitProfitSliding = 0;
		exitProfit = 0;
	}

	/**
	 * One opening fill: dealVol keeps the filled amount, while leftVol counts down as closes
	 * consume it.
	 */
	private static class DealEntity implements Serializable, Cloneable {
		private static final long serialVersionUID = 224229905886530313L;
		double dealPrice;
		int dealVol;
		int leftVol;
		DealEntity(double dealPrice, int dealVol) {
			this.dealPrice = dealPrice;
			this.dealVol = dealVol;			
			this.leftVol = dealVol;
		}
		@Override
		public String toString() {
			return "DealEntity [dealPrice=" + dealPrice + ", dealVol=" + dealVol
					+ ", leftVol=" + leftVol + "]";
		}
		
		@Override
		public DealEntity clone() {
			try {
				// All fields are primitives, so the shallow Object.clone gives a full copy.
				return (DealEntity)super.clone();				
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}	
	
	@Override
	public String toString() {
		// contract must be set, because its code is read here.
		return "持仓(方向"+this.positionDirection + ")[合约=("+subStrategyID+","+accountID+","+contract.getContractCode()+
				"), 当前仓=("+this.currentVol+","+this.yesterdayVol+","+this.todayVol+"), 开平=("+this.entryVol+","+this.exitVol+
				"), 总价=("+MathUtil.round2(totalEntryPrice)+","+MathUtil.round2(totalExitPrice)+
				"), 持仓均价=("+MathUtil.round2(this.positionAvgPriceSliding)+","+MathUtil.round2(this.positionAvgPrice)+
				"), 持仓盈亏=("+MathUtil.round2(this.positionProfitSliding)+","+MathUtil.round2(this.positionProfit)+
				"), 盘口盈亏=("+MathUtil.round2(this.plateProfitSliding)+","+MathUtil.round2(this.plateProfit)+")"+
				"), 平仓盈亏=("+MathUtil.round2(this.exitProfitSliding)+","+MathUtil.round2(this.exitProfit)+")"+
				"), 行权盈亏=" + MathUtil.round2(this.exeProfit) + "]";
	}
	
	@Override
	public Position clone() {
		try {
			// super.clone copies fields shallowly, so the lot list is rebuilt from cloned lots;
			// otherwise closes on the copy would change leftVol in the original. The contract
			// reference is still shared.
			Position newPos = (Position)super.clone();
			LinkedList<DealEntity> tmpDealEntities = new LinkedList<Position.DealEntity>();
			for (DealEntity dealEntity : dealEntities) {
				tmpDealEntities.add(dealEntity.clone());
			}
			newPos.dealEntities = tmpDealEntities;
			return newPos;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
