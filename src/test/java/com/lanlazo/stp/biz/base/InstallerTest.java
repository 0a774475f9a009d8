/*
 * Checks the installer against a database that TestDB.fresh prepares once for the class. The first
 * test compares the tables of the PUBLIC schema with every CREATE TABLE name in /install.sql. The
 * second test seeds a user and an exchange rate, then runs
 * NormalFileDBInitializer.installAndUpgrade again and requires tables, rows and login to be
 * unchanged. tables() and count() each open their own JdbcUtil connection and free it in finally.
 */
package com.lanlazo.stp.biz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.login.UserDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The installer's branches: a fresh install, and a second run on an installed database. */
public class InstallerTest {

    @BeforeClass
    public static void freshDB() throws Exception {
        TestDB.fresh();
    }

    private static Set<String> tables() throws Exception {
        Set<String> names = new TreeSet<String>();
        Connection con = JdbcUtil.getConnection();
        ResultSet rs = null;
        try {
            // The "TABLE" type filter limits the list to plain tables, so views and system tables
            // do not enter the comparison.
            rs = con.getMetaData().getTables(null, "PUBLIC", null, new String[] { "TABLE" });
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME"));
            }
        } finally {
            JdbcUtil.free(con, null, rs);
        }
        return names;
    }

    private static int count(String table) throws Exception {
        Connection con = JdbcUtil.getConnection();
        ResultSet rs = null;
        try {
            rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
            // next() is not checked, because COUNT(*) always yields one row, holding 0 for an
            // empty table.
            rs.next();
            return rs.getInt(1);
        } finally {
            JdbcUtil.free(con, null, rs);
        }
    }

    @Test
    public void freshInstallCreatesEveryTableOfTheScript() throws Exception {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // script as one token.
        Scanner sc = new Scanner(getClass().getResourceAsStream("/install.sql"), "UTF-8").useDelimiter("\\A");
        Matcher m = Pattern.compile("CREATE TABLE (\\w+)").matcher(sc.next());
        sc.close();
        Set<String> expected = new TreeSet<String>();
        while (m.find()) {
            // Names are upper-cased to match how the metadata reports the PUBLIC tables; for
            // example, a script name userinfo becomes USERINFO, as the next line requires.
            expected.add(m.group(1).toUpperCase());
        }
        // Makes sure the pattern found the script's tables, so the equality below cannot pass by
        // comparing two empty sets.
        assertTrue(expected.contains("USERINFO"));
        assertEquals(expected, tables());
    }

    @Test
    public void secondRunChangesNothing() throws Exception {
        // Rows are added before the second run, so a reinstall that dropped or re-seeded tables
        // would show as a changed user count, an extra or missing exchange rate, or a failed
        // login.
        TestDB.user("keep", "pw", "1");
        TestDB.exec("INSERT INTO exchangerate(srccode,destcode,rate) VALUES(?,?,?)", "USD", "CNY", 7.1);
        Set<String> before = tables();
        int users = count("userinfo");

        new NormalFileDBInitializer().installAndUpgrade();

        assertEquals(before, tables());
        assertEquals(users, count("userinfo"));
        // Exactly the one rate inserted above; any rate the second run added would raise the
        // count.
        assertEquals(1, count("exchangerate"));
        assertTrue(new UserDao().loginCheck("keep", "pw"));
    }
}
