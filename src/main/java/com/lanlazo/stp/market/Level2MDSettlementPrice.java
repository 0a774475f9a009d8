/*
 * Holds a single settlement price delivered as Level 2 data, with the contract identity and
 * timestamp inherited. MDListener has a dedicated onLevel2 overload for this type.
 */
package com.lanlazo.stp.market;

/**
 * 结算价
 **/
public class Level2MDSettlementPrice extends AbstractMD {
	private static final long serialVersionUID = 7252906181975887424L;
	
	/**
	 * 结算价
	 */
	private double l2MDSettlementPrice;
	
	/**
	 * @return 结算价
	 */
	public double getL2MDSettlementPrice() {
		return l2MDSettlementPrice;
	}
	/**
	 * @param l2mdSettlementPrice 结算价
	 */
	public void setL2MDSettlementPrice(double l2mdSettlementPrice) {
		l2MDSettlementPrice = l2mdSettlementPrice;
	}
	
	@Override
	public String toString() {
		// formatTimestamp on the inherited timeStamp keeps the printed time in the same form as
		// the other Level 2 types' toString.
		return "Level2MDSettlementPrice@"+id+" [contractCode=" + contractCode + "(" + actualContractCode + 
				"), l2MDSettlementPrice=" + l2MDSettlementPrice
				 + ", timeStamp=" + formatTimestamp(timeStamp) + "]";
	}
	
	@Override
	public Level2MDSettlementPrice clone() {
		return (Level2MDSettlementPrice) super.clone();
	}
}
