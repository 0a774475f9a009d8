package com.lanlazo.stp.biz.base;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens connections configured by the "db" bundle and releases JDBC resources.
 */
public final class JdbcUtil {

	private static Log log = LogFactory.getLog(JdbcUtil.class);

	/** Bundle with jdbc.driver, jdbc.url, jdbc.username and jdbc.password **/
	private static final String RESOURCE = "db";

	private JdbcUtil() {
	}

	/**
	 * Opens a new connection on each call; the caller closes it. The system property
	 * "jdbc.url", when set, replaces the url of the bundle.
	 */
	public static Connection getConnection() throws ClassNotFoundException, SQLException {
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE);
		String driver = bundle.getString("jdbc.driver");
		String url = System.getProperty("jdbc.url", bundle.getString("jdbc.url"));
		String username = bundle.getString("jdbc.username");
		String password = bundle.getString("jdbc.password");

		Class.forName(driver);
		return DriverManager.getConnection(url, username, password);
	}

	/**
	 * Closes the non-null arguments; errors are logged and swallowed.
	 */
	public static void free(Connection con, Statement st, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Throwable t) {
				log.warn("关闭ResultSet失败", t);
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (Throwable t) {
				log.warn("关闭Statement失败", t);
			}
		}
		if (con != null) {
			try {
				con.close();
			} catch (Throwable t) {
				log.warn("关闭Connection失败", t);
			}
		}
	}
}
