/*
 * Base for logic classes, sharing one Log and routing connection opening and release through
 * JdbcUtil, so subclasses open in try and close in finally.
 */
package com.lanlazo.stp.biz.base;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonLogic {

	public static final Log log = LogFactory.getLog(CommonLogic.class);

	protected Connection getConnection() throws ClassNotFoundException, SQLException {
		return JdbcUtil.getConnection();
	}

	protected void close(Connection con) {
		JdbcUtil.free(con, null, null);
	}
}
