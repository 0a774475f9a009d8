package com.lanlazo.stp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.cache.CategoryCache;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start on a database in a new temporary directory: the first start finds no database and
 * installs it; after a user and an account are added, the next start logs the account in.
 */
public class MainTest {

    @BeforeClass
    public static void startOnNoDatabase() throws Throwable {
        File dir = Files.createTempDirectory("stp").toFile();
        System.setProperty("jdbc.url", "jdbc:h2:" + new File(dir, "stp").getAbsolutePath());
        Main.start();
    }

    @Test
    public void theStartInstallsTheSchemaAndLoadsTheCaches() throws Exception {
        assertEquals(0, count("SELECT COUNT(*) FROM strategytemplate"));
        assertNotNull(CategoryCache.getCategory("cu"));
        // ExtCategoryLoader.load stores its default folder
        assertEquals(1, count("SELECT COUNT(*) FROM contract_config"));
    }

    @Test
    public void aLoginFailureIsRecordedAndTheStartGoesOn() throws Throwable {
        long user = TestDB.user("alice", "pw", "1");
        String down = "127.0.0.1:" + freePort();
        long broker = TestDB.broker("CTP", "broker", down, down);
        TestDB.account(user, broker, "1001", "secret");

        Main.start();

        assertEquals(AccountStatus.LOGIN_FAILED,
                AccountStatusContext.getTsContext().get("CTP", "1001").getAccountStatus());
        assertEquals(AccountStatus.LOGIN_FAILED,
                AccountStatusContext.getMsContext().get("CTP", "1001").getAccountStatus());
    }

    /** A port that nothing listens on. */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static int count(String sql) throws Exception {
        Connection con = JdbcUtil.getConnection();
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery(sql);
        try {
            rs.next();
            return rs.getInt(1);
        } finally {
            JdbcUtil.free(con, st, rs);
        }
    }
}
