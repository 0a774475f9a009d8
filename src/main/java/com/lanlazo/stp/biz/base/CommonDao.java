package com.lanlazo.stp.biz.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base for DAOs: connections come from JdbcUtil.
 */
public abstract class CommonDao {

	/**
	 * Opens a new connection; the caller closes it.
	 */
	protected Connection getConnection() throws ClassNotFoundException, SQLException {
		return JdbcUtil.getConnection();
	}

	/**
	 * Closes the non-null arguments. Pass null for a connection owned by the caller.
	 */
	protected void close(Connection con, Statement st, ResultSet rs) {
		JdbcUtil.free(con, st, rs);
	}

	/**
	 * Total rows affected by a batch: positive counts are summed, SUCCESS_NO_INFO counts as one
	 * row, failed entries count as none.
	 */
	protected int count(int[] batchResult) {
		int total = 0;
		for (int c : batchResult) {
			if (c > 0) {
				total += c;
			} else if (c == Statement.SUCCESS_NO_INFO) {
				total++;
			}
		}
		return total;
	}
}
