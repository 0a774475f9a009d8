/*
 * A map key that identifies a position by sub-strategy, account and contract code, adding the
 * sub-strategy to PosKey's account and contract.
 */
package com.lanlazo.stp.entity;

public class SubPosKey extends PosKey {
	private String subStrategyID;
	public SubPosKey() {
		
	}
	
	public SubPosKey(String subStrategyID, String accountID, String contractCode) {
		super(accountID, contractCode);
		this.subStrategyID = subStrategyID;
	}
	
	public String getSubStrategyID() {
		return subStrategyID;
	}
	public void setSubStrategyID(String subStrategyID) {
		this.subStrategyID = subStrategyID;
	}

	@Override
	public int hashCode() {
		int h = 17;
		// All three fields must be non-null, or hashCode throws NullPointerException. Equal keys
		// hash alike because both methods use the same three fields.
		h = 37 * h + subStrategyID.hashCode();
		h = 37 * h + accountID.hashCode();
		h = 37 * h + contractCode.hashCode();
		return h;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		// A plain PosKey never equals a SubPosKey here, even with the same account and contract.
		if(o instanceof SubPosKey) {
			SubPosKey other = (SubPosKey)o;
			if(!getSubStrategyID().equals(other.getSubStrategyID()))
				return false;
			if(!getAccountID().equals(other.getAccountID()))
				return false;
			if(!getContractCode().equals(other.getContractCode()))
				return false;
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "SubPosKey [subStrategyID=" + subStrategyID + ", accountID="
				+ accountID + ", contractCode=" + contractCode + "]";
	}
	
}
