/*
 * Reads rates from the exchangerate table on a connection the caller supplies and keeps open: one
 * method returns every source and destination pair with its rate, the other looks up one pair.
 * Both close only their statement and result set and wrap any failure in DBException.
 */
package com.lanlazo.stp.biz.currency;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.entity.Rate;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Get currency information from db
 * </p>
 **/
public class CurrencyDao extends CommonDao {

	/** Query current crossing rate table **/
	public List<Rate> findExchangeRates(Connection con) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "select srccode,destcode,rate from exchangerate";
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			List<Rate> result = new ArrayList<Rate>();
			while (rs.next()) {
				Rate obj = new Rate();
				obj.setSrcCurrencyCode(rs.getString("srccode"));
				obj.setDestCurrencyCode(rs.getString("destcode"));
				// A SQL NULL rate reads as 0.0 through getDouble.
				obj.setRate(rs.getDouble("rate"));
				result.add(obj);
			}
			return result;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}

	}

	/** Get the exchange rate from db **/
	public Double findExchangeRate(Connection con, String srcCurrencyCode,
			String destCurrencyCode) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "select rate from exchangerate where srccode=? and destcode = ?";
			ps = con.prepareStatement(sql);
			int index = 1;
			// index++ binds the source code to parameter 1 and the destination code to parameter
			// 2.
			ps.setString(index++, srcCurrencyCode);
			ps.setString(index++, destCurrencyCode);
			rs = ps.executeQuery();
			Double rate = null;
			// rate stays null when no row matches, so callers can tell a missing pair from a
			// stored rate; if several rows match, only the first is read.
			if (rs.next()) {
				rate = rs.getDouble("rate");
			}
			return rate;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
	}
}
