package com.lanlazo.stp.trader;

/**
 * Market session states; PAUSE and RESUME bracket an intraday call auction.
 */
public enum TradingStatus {

	/**
	 * 开盘
	 */
	OPEN,
	
	/**
	 * 盘中集合后暂停交易
	 */
	PAUSE,
	
	/**
	 * 盘中集合后恢复交易
	 */
	RESUME,
	
	/**
	 * 收盘
	 */
	CLOSE,
}
