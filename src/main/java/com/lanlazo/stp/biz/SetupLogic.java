/*
 * Loads the holiday calendar: findHolidays opens a connection, hands it to TradingCalendarDao, and
 * closes it in finally, rethrowing any failure wrapped in a RuntimeException.
 */
package com.lanlazo.stp.biz;

import com.lanlazo.stp.biz.base.CommonLogic;
import com.lanlazo.stp.entity.Holiday;

import java.sql.Connection;
import java.util.Map;

/**
 * <p>
 * Handle setup operations
 * </p>
 **/
public class SetupLogic extends CommonLogic {

	private final TradingCalendarDao tradingCalendarDao = new TradingCalendarDao();

	public Map<Integer, Holiday> findHolidays() {
		Connection con = null;
		try {
			con = getConnection();
			return tradingCalendarDao.findHolidays(con);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			close(con);
		}
	}

}
