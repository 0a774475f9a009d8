/*
 * Reads login data from userinfo: checks a username and password pair, lists all usernames, and
 * loads one user with its accounts. findUser flattens user, account, broker and platform into
 * joined rows. It rebuilds the object graph, creating each Broker and Platform once per key and
 * sharing them across accounts. Every method opens its own connection, closes it in finally, and
 * wraps any failure in DBException.
 */
package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户DAO
 * 
 */
public class UserDao extends CommonDao {

    /**
     * Returns true when some userinfo row has exactly this username and password. The password is
     * compared as passed, against the stored column value.
     */
    public boolean loginCheck(String username, String password) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT username FROM userinfo WHERE username=? AND password=? ";
            con = getConnection();
            ps = con.prepareStatement(sql);
            ps.setString(1, username);
            ps.setString(2, password);
            rs = ps.executeQuery();
            // One row is enough, so duplicate matching rows do not change the result.
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            // Database failures throw rather than return false, so false only ever means no match.
            throw new DBException(e);
        } finally {
            close(con, ps, rs);
        }
    }

    public List<String> findUsernames() {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Without ORDER BY the names come back in whatever order the database returns them.
            String sql = "select username from userinfo";
            con = getConnection();
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            List<String> list = new ArrayList<String>();
            while (rs.next()) {
                list.add(rs.getString("username"));
            }
            return list;
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(con, ps, rs);
        }
    }

    /**
     * Returns null when no userinfo row has this username. Otherwise it returns the user with one
     * Account per account row that has a broker and platform.
     */
    public User findUser(String username) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Inner-joining account, broker and platform into t drops accounts whose broker or
            // platform row is missing. The outer join from userinfo still yields one row, with
            // null account columns, for a user who has no accounts.
            String sql = "SELECT t.accountkey,t.accountid,t.actpwd,t.futures, t.options, t.stock, t.stockOptions, t.available,t.actname,t.brokerkey,t.brokercode,t.brokername,t.authrequired,t.productname,t.authcode,t.quotaurl,t.tradeurl,t.platformkey,t.platformcode,t.pname,t.pdesc,t.ts,t.ms,t.mslogin,"
                    + "u.userkey,u.username,u.password,u.name,u.role  "
                    + "FROM   ("
                    + "SELECT a.accountkey, a.accountid, a.password actpwd, a.futures, a.options, a.stock, a.stockOptions, a.available ,a.name actname, a.userkey, a.brokerkey, b.brokercode, b.name brokername, b.quotaurl, b.tradeurl, b.authrequired,b.productname,b.authcode,b.platformkey,p.platformcode, p.name pname,p.desc pdesc,p.ts,p.ms,p.mslogin mslogin "
                    + "FROM account a, broker b,platform p " + "WHERE a.brokerkey = b.brokerkey " + "AND b.platformkey=p.platformkey) t, userinfo u " + "WHERE u.userkey = t.userkey(+) " + "  AND u.username=?";

            con = getConnection();
            ps = con.prepareStatement(sql);
            ps.setString(1, username);
            rs = ps.executeQuery();
            User user = null;
            Map<String, Broker> brokers = new HashMap<String, Broker>();
            Map<String, Platform> platforms = new HashMap<String, Platform>();
            while (rs.next()) {
                // The user fields come from the first row only; later rows only add accounts.
                if (user == null) {
                    user = new User();
                    user.setPrimaryKey(rs.getString("userkey"));
                    user.setUsername(rs.getString("username"));
                    user.setPassword(rs.getString("password"));
                    user.setName(rs.getString("name"));
                    user.setRole(rs.getString("role"));
                }

                String actId = rs.getString("accountkey");
                // A blank accountkey marks the outer-join row of a user without accounts, so no
                // Account is built and the list stays empty.
                if (!StringUtil.isBlank(actId)) {
                    Account account = new Account();
                    account.setPrimaryKey(rs.getString("accountkey"));
                    account.setAccountID(rs.getString("accountid"));
                    account.setPassword(rs.getString("actpwd"));
                    account.setName(rs.getString("actname"));
                    // Per JDBC, getBoolean returns false for a SQL NULL, so null flags read as
                    // false.
                    account.setAvailable(rs.getBoolean("available"));
                    account.setFutures(rs.getBoolean("futures"));
                    account.setOptions(rs.getBoolean("options"));
                    account.setStock(rs.getBoolean("stock"));
                    account.setStockOptions(rs.getBoolean("stockOptions"));

                    String brokerkey = rs.getString("brokerkey");
                    String platformkey = rs.getString("platformkey");

                    // Both maps live only for this call. Example: two accounts at one broker give
                    // two rows but a single Broker and Platform, shared by both Account objects,
                    // so changing one changes what both see.
                    Broker broker = brokers.get(brokerkey);
                    Platform platform = platforms.get(platformkey);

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

                    // For a cached broker this sets the same Platform again, because platformkey
                    // comes from that broker's own row.
                    broker.setPlatform(platform);
                    account.setBroker(broker);
                    // Accounts are appended in row order, which the query does not fix.
                    user.getAccounts().add(account);
                }
            }
            return user;
        } catch (Throwable e) {
            throw new DBException(e);
        } finally {
            close(con, ps, rs);
        }
    }
}
