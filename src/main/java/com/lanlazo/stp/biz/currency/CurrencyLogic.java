/*
 * Gives each currency lookup its own connection: a method opens one, delegates to the shared
 * static CurrencyDao, and closes it in finally, rethrowing any failure, DBException included,
 * wrapped in a RuntimeException.
 */
package com.lanlazo.stp.biz.currency;

import com.lanlazo.stp.biz.base.CommonLogic;
import com.lanlazo.stp.entity.Rate;

import java.sql.Connection;
import java.util.List;

/**
 * 
 * <p>
 * Handle operation to handle currency.<br/>
 * 
 * </p>
 **/
public class CurrencyLogic extends CommonLogic {

	private static final CurrencyDao currencyDao = new CurrencyDao();

	public List<Rate> findExchangeRates() {
		Connection con = null;
		try {
			con = getConnection();
			return currencyDao.findExchangeRates(con);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

	/** Get the exchange rate from db **/
	public Double findExchangeRate(String srcCurrencyCode, String destCurrencyCode) {
		Connection con = null;
		try {
			con = getConnection();
			// Returns null when no rate is stored for the pair.
			return currencyDao.findExchangeRate(con, srcCurrencyCode, destCurrencyCode);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

}
