/*
 * On a fresh database with no contract_config row, runs ExtCategoryLoader.load twice and checks
 * that it inserts a single row. The row's path must be tmp/category_ext under user.dir, which is
 * first pointed at the database's temporary directory so the expected absolute path is known.
 */
package com.lanlazo.stp.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanlazo.stp.TestDB;
import com.lanlazo.stp.biz.base.JdbcUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The contract config path: none on a fresh database, then the default row ExtCategoryLoader inserts. */
public class ContractConfigTest {

    /**
     * The directory that TestDB.fresh returns; it also becomes user.dir.
     */
    private static File dir;

    @BeforeClass
    public static void freshDB() throws Exception {
        dir = TestDB.fresh();
        // The default path is under user.dir; keep it in the temporary directory.
        System.setProperty("user.dir", dir.getAbsolutePath());
    }

    @Test
    public void loaderInsertsDefaultPathOnce() throws Exception {
        ContractConfigDao dao = new ContractConfigDao();
        Connection con = JdbcUtil.getConnection();
        try {
            // Before any load, findContractConfig returns null on the fresh database.
            assertNull(dao.findContractConfig(con));
            ExtCategoryLoader.load();
            // A second load must not add a second row; the count below stays at 1.
            ExtCategoryLoader.load();
            ContractPathConfig config = dao.findContractConfig(con);
            // The expected path is the temporary directory joined with tmp and category_ext, made
            // absolute.
            assertEquals(new File(dir, "tmp" + File.separator + "category_ext").getAbsolutePath(), config.getPath());
            ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM contract_config");
            rs.next();
            assertEquals(1, rs.getInt(1));
        } finally {
            JdbcUtil.free(con, null, null);
        }
    }
}
