/*
 * Loads accounts, brokers and platforms from the account, broker and platform tables and links
 * them into object graphs, each account pointing to its broker and each broker to its platform.
 * Every method opens and closes its own connection rather than taking one from the caller, and
 * rethrows any failure as DBException. Within one call, findAccounts shares Broker and Platform
 * objects between rows with the same key and findBrokers shares Platform objects, while
 * findAccount and findPlatforms build a new object for every row.
 */
package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.core.ReceiveMode;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Handle operations to query the tables related to account. <br/>
 * Terms: <br/>
 * Account -> User Account -> Broker Account<br/>
 * Broker -> Broker Information<br/>
 * Platform -> Platform information
 * </p>
 **/
public class AccountDao extends CommonDao {

	/** Find all account information without the risk item **/
	public List<Account> findAccounts() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Account> accounts = new ArrayList<Account>();
		try {
			// Implicit inner joins, so an account is returned only when its broker and that
			// broker's platform both exist; aliases such as actname, brokername and pname keep the
			// three name columns apart, and actpwd and pdesc likewise.
			String sql =
					"SELECT "
							+ "a.accountkey, a.accountid, a.password actpwd, a.name actname, a.userkey, a.brokerkey, a.futures, a.options, a.stock, a.stockOptions, a.available, "
							+ "b.brokercode, b.name brokername, b.quotaurl, b.tradeurl, b.authrequired,b.productname, b.authcode, b.platformkey, "
							+ "p.platformcode, p.name pname, p.desc pdesc, p.ts ts, p.ms ms, p.mslogin mslogin " + "FROM "
							+ "account a, " + "broker b, " + "platform p " + "WHERE "
							+ "a.brokerkey = b.brokerkey AND " + "b.platformkey = p.platformkey";
			// The finally block closes this connection along with the statement and result set,
			// whether the query succeeds or fails.
			con = getConnection();
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			// Per-call caches keyed by broker and platform key: three accounts on one broker key
			// get one shared Broker object, and brokers on one platform key share one Platform.
			Map<String, Broker> brokers = new HashMap<String, Broker>();
			Map<String, Platform> platforms = new HashMap<String, Platform>();
			// One Account per joined row, so the list has one entry per matching account row.
			while (rs.next()) {
				Account account = new Account();
				// account information
				account.setPrimaryKey(rs.getString("accountkey"));
				account.setAccountID(rs.getString("accountid"));
				account.setPassword(rs.getString("actpwd"));
				account.setName(rs.getString("actname"));
				account.setFutures(rs.getBoolean("futures"));
				account.setOptions(rs.getBoolean("options"));
				account.setStock(rs.getBoolean("stock"));
				account.setStockOptions(rs.getBoolean("stockOptions"));
				account.setAvailable(rs.getBoolean("available"));
				// broker information
				String brokerkey = rs.getString("brokerkey");
				String platformkey = rs.getString("platformkey");
				Broker broker = brokers.get(brokerkey);
				Platform platform = platforms.get(platformkey);
				// A broker is built only from the first row with its key; later rows reuse it.
				// receivemode is not selected by this query, so these brokers keep a null receive
				// mode.
				if (broker == null) {
					broker = new Broker();
					broker.setPrimaryKey(brokerkey);
					broker.setName(rs.getString("brokername"));
					broker.setBrokerCode(rs.getString("brokercode"));
					broker.setQuotaUrl(rs.getString("quotaurl"));
					broker.setTradeUrl(rs.getString("tradeurl"));
					broker.setAuthRequired(rs.getBoolean("authrequired"));
					broker.setProductName(rs.getString("productname"));
					broker.setAuthCode(rs.getString("authcode"));
					brokers.put(brokerkey, broker);
				}
				// Platforms are cached apart from brokers, so two brokers on the same platform
				// point to one Platform.
				if (platform == null) {
					// platform information
					platform = new Platform();
					platform.setPrimaryKey(platformkey);
					platform.setPlatformCode(rs.getString("platformcode"));
					platform.setName(rs.getString("pname"));
					platform.setDesc(rs.getString("pdesc"));
					platform.setTs(rs.getBoolean("ts"));
					platform.setMs(rs.getBoolean("ms"));
					platform.setMslogin(rs.getBoolean("mslogin"));
					platforms.put(platformkey, platform);
				}
				// build relations
				broker.setPlatform(platform);
				account.setBroker(broker);
				accounts.add(account);
			}

			// An empty list, not null, comes back when no rows join.
			return accounts;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(con, ps, rs);
		}
	}

	/** Find an account information without the risk item **/
	public Account findAccount(String accountID) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Same join as findAccounts, narrowed by accountid, which is bound as the only
			// parameter.
			String sql =
					"SELECT "
							+ "a.accountkey, a.accountid, a.password actpwd, a.name actname, a.userkey, a.brokerkey, a.futures, a.options, a.stock, a.stockOptions, a.available, "
							+ "b.brokercode, b.name brokername, b.quotaurl, b.tradeurl, b.authrequired,b.productname, b.authcode, b.platformkey, "
							+ "p.platformcode, p.name pname, p.desc pdesc, p.ts ts, p.ms ms, p.mslogin mslogin " + "FROM "
							+ "account a, " + "broker b, " + "platform p " + "WHERE "
							+ "a.brokerkey = b.brokerkey AND " + "b.platformkey = p.platformkey AND "
							+ "a.accountid = ?";
			con = getConnection();
			ps = con.prepareStatement(sql);
			ps.setString(1, accountID);
			rs = ps.executeQuery();
			// Stays null, and is returned as null, when no account has that id or its broker or
			// platform row is missing.
			Account account = null;
			// If several rows share the id, each pass replaces the account and the last row wins.
			while (rs.next()) {

				account = new Account();
				// account information
				account.setPrimaryKey(rs.getString("accountkey"));
				account.setAccountID(rs.getString("accountid"));
				account.setPassword(rs.getString("actpwd"));
				account.setName(rs.getString("actname"));
				account.setFutures(rs.getBoolean("futures"));
				account.setOptions(rs.getBoolean("options"));
				account.setStock(rs.getBoolean("stock"));
				account.setStockOptions(rs.getBoolean("stockOptions"));
				account.setAvailable(rs.getBoolean("available"));
				// broker information
				String brokerkey = rs.getString("brokerkey");
				String platformkey = rs.getString("platformkey");
				// No caches here: each call builds fresh Broker and Platform objects, and receive
				// mode stays null as receivemode is not selected.
				Broker broker = new Broker();
				broker.setPrimaryKey(brokerkey);
				broker.setName(rs.getString("brokername"));
				broker.setBrokerCode(rs.getString("brokercode"));
				broker.setQuotaUrl(rs.getString("quotaurl"));
				broker.setTradeUrl(rs.getString("tradeurl"));
				broker.setAuthRequired(rs.getBoolean("authrequired"));
				broker.setProductName(rs.getString("productname"));
				broker.setAuthCode(rs.getString("authcode"));

				// platform information
				Platform platform = new Platform();
				platform.setPrimaryKey(platformkey);
				platform.setPlatformCode(rs.getString("platformcode"));
				platform.setName(rs.getString("pname"));
				platform.setDesc(rs.getString("pdesc"));
				platform.setTs(rs.getBoolean("ts"));
				platform.setMs(rs.getBoolean("ms"));
				platform.setMslogin(rs.getBoolean("mslogin"));
				broker.setPlatform(platform);
				account.setBroker(broker);
			}
			return account;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(con, ps, rs);
		}
	}

	/** Get all the platform information for the system **/
	public List<Platform> findPlatforms() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Platform> platforms = new ArrayList<Platform>();
		try {
			// Reads the platform table directly, without joins, so platforms that no broker uses
			// are included too.
			String sql = "SELECT platformkey,platformcode,name,desc,ts,ms,mslogin FROM platform";
			con = getConnection();
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				Platform platform = new Platform();
				platform.setPrimaryKey(rs.getString("platformkey"));
				platform.setPlatformCode(rs.getString("platformcode"));
				platform.setName(rs.getString("name"));
				platform.setDesc(rs.getString("desc"));
				platform.setTs(rs.getBoolean("ts"));
				platform.setMs(rs.getBoolean("ms"));
				platform.setMslogin(rs.getBoolean("mslogin"));
				platforms.add(platform);
			}
			// Empty list when the table has no rows.
			return platforms;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(con, ps, rs);
		}
	}

	/** Get all the broker information for the system **/
	public List<Broker> findBrokers() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Broker> brokers = new ArrayList<Broker>();
		try {
			// Only brokers whose platform exists are returned; this is the one query here that
			// selects receivemode.
			String sql =
					"SELECT "
							+ "b.brokerkey, b.brokercode, b.name brokername, b.quotaurl, b.tradeurl, b.authrequired,b.productname, b.authcode, b.receivemode,"
							+ " b.platformkey, " + "p.platformcode, p.name pname, p.desc pdesc, p.ts ts, p.ms ms, p.mslogin mslogin " + "FROM "
							+ "broker b, " + "platform p " + "WHERE " + "b.platformkey = p.platformkey";
			con = getConnection();
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			Map<String, Platform> platforms = new HashMap<String, Platform>();
			while (rs.next()) {
				// broker information
				Broker broker = new Broker();
				broker = new Broker();
				broker.setPrimaryKey(rs.getString("brokerkey"));
				broker.setName(rs.getString("brokername"));
				broker.setBrokerCode(rs.getString("brokercode"));
				broker.setQuotaUrl(rs.getString("quotaurl"));
				broker.setTradeUrl(rs.getString("tradeurl"));
				broker.setAuthRequired(rs.getBoolean("authrequired"));
				broker.setProductName(rs.getString("productname"));
				broker.setAuthCode(rs.getString("authcode"));
				// valueOfId turns the stored receivemode id into a ReceiveMode, so only brokers
				// from this method carry a receive mode.
				broker.setReceiveMode(ReceiveMode.valueOfId(rs.getString("receivemode")));
				// Brokers are not cached by key; every row adds its own Broker to the list.
				brokers.add(broker);

				// platform information
				String platformkey = rs.getString("platformkey");
				Platform platform = platforms.get(platformkey);

				// Brokers on the same platform key share one Platform object, as in findAccounts.
				if (platform == null) {
					platform = new Platform();
					platform.setPrimaryKey(platformkey);
					platform.setPlatformCode(rs.getString("platformcode"));
					platform.setName(rs.getString("pname"));
					platform.setDesc(rs.getString("pdesc"));
					platform.setTs(rs.getBoolean("ts"));
					platform.setMs(rs.getBoolean("ms"));
					platform.setMslogin(rs.getBoolean("mslogin"));
					platforms.put(platformkey, platform);
				}

				// build relations
				broker.setPlatform(platform);
			}
			// List order follows the rows as the database returns them, since the query has no
			// ORDER BY.
			return brokers;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(con, ps, rs);
		}
	}
}
