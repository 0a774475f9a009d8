package com.lanlazo.stp.biz.base;

import com.lanlazo.stp.exception.DBException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Installs the schema when the initial table is missing, then runs the upgrade scripts.
 */
public abstract class AbstractDBInitializer {

	private static Log log = LogFactory.getLog(AbstractDBInitializer.class);

	/** Script run when the initial table does not exist **/
	private static final String INSTALL_SCRIPT = "install.sql";

	/** Table whose absence means the database is not installed **/
	private final String initialTable;

	protected AbstractDBInitializer(String initialTable) {
		this.initialTable = initialTable;
	}

	/** Every file name the scripts are chosen from, in any order. **/
	protected abstract List<String> getAllFileName();

	/** Content of a script; the caller closes the stream. **/
	protected abstract InputStream getFileInStream(String filename) throws Throwable;

	/** Absolute path of a script, for logging. **/
	protected abstract String getSqlFilePath(String filename);

	/**
	 * Runs install.sql if the initial table is missing, then every upgrade*.sql in name order.
	 * Upgrade scripts run on every call, so they must be idempotent (IF NOT EXISTS).
	 */
	public void installAndUpgrade() {
		Connection con = null;
		try {
			con = JdbcUtil.getConnection();
			con.setAutoCommit(false);
			if (!tableExists(con, initialTable)) {
				runScript(con, INSTALL_SCRIPT);
			}
			List<String> upgrades = new ArrayList<String>();
			for (String name : getAllFileName()) {
				if (name.startsWith("upgrade") && name.endsWith(".sql")) {
					upgrades.add(name);
				}
			}
			Collections.sort(upgrades);
			for (String name : upgrades) {
				runScript(con, name);
			}
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			JdbcUtil.free(con, null, null);
		}
	}

	/** Compares table names case-insensitively. **/
	private boolean tableExists(Connection con, String table) throws Throwable {
		DatabaseMetaData meta = con.getMetaData();
		ResultSet rs = null;
		try {
			rs = meta.getTables(null, null, null, new String[] { "TABLE" });
			while (rs.next()) {
				if (table.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
					return true;
				}
			}
			return false;
		} finally {
			JdbcUtil.free(null, null, rs);
		}
	}

	/**
	 * Statements end with ';' at a line end; lines starting with "--" are skipped.
	 */
	private void runScript(Connection con, String name) throws Throwable {
		log.info("run sql script: " + getSqlFilePath(name));
		List<String> sqls = new ArrayList<String>();
		InputStream in = getFileInStream(name);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.startsWith("--")) {
					continue;
				}
				if (trimmed.endsWith(";")) {
					sql.append(trimmed, 0, trimmed.length() - 1);
					sqls.add(sql.toString());
					sql.setLength(0);
				} else {
					sql.append(line).append('\n');
				}
			}
			sqls.add(sql.toString());
		} finally {
			in.close();
		}

		Statement st = con.createStatement();
		try {
			for (String sql : sqls) {
				if (sql.trim().length() > 0) {
					st.execute(sql);
				}
			}
			con.commit();
		} finally {
			JdbcUtil.free(null, st, null);
		}
	}
}
