package com.lanlazo.stp;

import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.biz.base.NormalFileDBInitializer;
import com.lanlazo.stp.util.DES;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A fresh database for a test class: the installer's schema in a temporary directory, and rows
 * inserted with parameters.
 */
public final class TestDB {

    private TestDB() {
    }

    /** Points JdbcUtil at a new database in a temporary directory and installs it; returns the directory. */
    public static File fresh() throws Exception {
        File dir = Files.createTempDirectory("stp").toFile();
        System.setProperty("jdbc.url", "jdbc:h2:" + new File(dir, "stp").getAbsolutePath());
        new NormalFileDBInitializer().installAndUpgrade();
        return dir;
    }

    /** Runs one statement with its parameters; returns the generated key, or 0. */
    public static long exec(String sql, Object... args) throws Exception {
        Connection con = JdbcUtil.getConnection();
        PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        try {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            return rs.next() ? rs.getLong(1) : 0;
        } finally {
            JdbcUtil.free(con, ps, null);
        }
    }

    public static long user(String username, String password, String role) throws Exception {
        return exec("INSERT INTO userinfo(username,password,name,role) VALUES(?,?,?,?)", username, password, username, role);
    }

    /** A platform with trading and market data, and a broker of it; returns the broker key. */
    public static long broker(String platformCode, String brokerName, String tradeUrl, String quotaUrl) throws Exception {
        long platform = exec("INSERT INTO platform(platformcode,name,desc,ts,ms,mslogin) VALUES(?,?,?,?,?,?)",
                platformCode, platformCode, platformCode, true, true, true);
        return exec("INSERT INTO broker(brokercode,name,quotaurl,tradeurl,authrequired,productname,authcode,receivemode,platformkey)"
                + " VALUES(?,?,?,?,?,?,?,?,?)", "0001", brokerName, quotaUrl, tradeUrl, false, "", "", "1", platform);
    }

    /** An account of the user on the broker, its password stored encrypted. */
    public static long account(long userKey, long brokerKey, String accountID, String password) throws Exception {
        return exec("INSERT INTO account(accountid,password,name,userkey,brokerkey,futures,options,stock,stockOptions,available)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?)", accountID, DES.encrypt(password), accountID, userKey, brokerKey,
                true, true, true, true, true);
    }
}
