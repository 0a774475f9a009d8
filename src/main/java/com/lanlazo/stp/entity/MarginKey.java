/*
 * Adds a query date to the account-and-contract key, so margin query results can be told apart by
 * day. equals and hashCode use all three fields, while isSame compares only account and contract.
 */
package com.lanlazo.stp.entity;

/**
 * <p>功能说明：<pre>保证金查询返回报文的关键字</pre></p>
 */
public class MarginKey extends PosKey{
	
	private int queryYmd;
	
	public MarginKey(String accountID, String contractCode, int queryYmd) {
		super(accountID, contractCode);
		setQueryYmd(queryYmd);
	}

	

	public void setQueryYmd(int queryYmd) {
		this.queryYmd = queryYmd;
	}

	public int getQueryYmd() {
		return queryYmd;
	}
	
	
	/**
	 * Mixes date, account and contract with the 17/37 scheme; a null account or contract throws
	 * NullPointerException here.
	 */
	@Override
	public int hashCode(){
		int h = 17;
		h = 37 * h + Integer.valueOf(queryYmd).hashCode();
		h = 37 * h + accountID.hashCode();
		h = 37 * h + contractCode.hashCode();
		return h;
	}
	
	@Override  
    public boolean equals(Object o){    
		if(this == o){  
            return true;  
        }  
        if(o instanceof MarginKey){  
        	MarginKey other = (MarginKey)o;  
            if(this.queryYmd == other.getQueryYmd()
            	&& this.getAccountID().equals(other.getAccountID())
            	&& this.getContractCode().equals(other.getContractCode())){
            	return true;
            }	
        }  
        return false;  
	}
	
	/**
	 * Matches the same account and contract on any query date, which equals would reject when the
	 * dates differ.
	 */
	public boolean isSame(MarginKey mk){
		if(this.accountID.equals(mk.getAccountID())	&& this.contractCode.equals(mk.contractCode)){
			return true;
		}
		return false;
	}
	
	

	@Override
	public String toString() {
		return "MarginKey [queryYmd=" + queryYmd + ", accountID=" + accountID
				+ ", contractCode=" + contractCode + "]";
	}
}
