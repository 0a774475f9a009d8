/*
 * Reads all trading_calendar rows into Holiday objects keyed by their date as a yyyyMMdd integer,
 * held in a TreeMap so iteration runs in date order. The caller owns the connection, and failures
 * become DBException.
 */
package com.lanlazo.stp.biz;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.entity.Holiday;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>
 * DAO to query the Trading Calendar table
 * </p>
 **/
public class TradingCalendarDao extends CommonDao {

	public Map<Integer, Holiday> findHolidays(Connection con) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT year,month,day,name FROM trading_calendar "
					+ " ORDER BY year,month,day";
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			Map<Integer, Holiday> objs = new TreeMap<>();
			while (rs.next()) {
				Holiday obj = new Holiday();
				obj.setYear(rs.getInt("year"));
				obj.setMonth(rs.getInt("month"));
				obj.setDay(rs.getInt("day"));
				obj.setName(rs.getString("name"));

				// make key (yyyyMMdd)
				String key = obj.getYear() + String.format("%02d", obj.getMonth())
						+ String.format("%02d", obj.getDay());
				// Month 3 and day 5 of a four-digit year give that year followed by 0305; a second
				// row with the same date replaces the first in the map.
				objs.put(Integer.parseInt(key), obj);
			}
			return objs;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			// The connection is not closed here; the caller that opened it closes it.
			close(null, ps, rs);
		}
	}
}
