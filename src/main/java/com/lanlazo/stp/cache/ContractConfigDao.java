/*
 * Reads and writes the contract_config table on a connection the caller owns. Both methods close
 * only their own statement and result set, and wrap any failure in DBException.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 合约配置文件操作类
 */
public class ContractConfigDao extends CommonDao {
	
	/**
	 * 获取合约配置文件和合约路径信息
	 */
	public ContractPathConfig findContractConfig(Connection con) {
		ContractPathConfig config = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT id,path FROM contract_config";
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			// Only the first row is read, and without ORDER BY the database decides which row
			// comes first; an empty table gives null.
			if (rs.next()) {
				config = new ContractPathConfig();
				config.setId(rs.getString("id"));
				config.setPath(rs.getString("path"));
			}
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			close(null, ps, rs);
		}
		return config;
	}
	
	/**
	 * 添加合约配置
	 */
	public int addContractConfig(Connection con, String path) {
		PreparedStatement ps = null;
		try {
			// id is given as SQL NULL and path is the only bound parameter; the method returns the
			// affected-row count.
			String sql = "INSERT INTO contract_config(id,path) VALUES(null,?)";
			ps = con.prepareStatement(sql);
			ps.setString(1, path);
			int result = ps.executeUpdate();
			return result;
		} catch (Throwable t) {
			throw new DBException(t);
		} finally {
			close(null, ps, null);
		}
        
    }

}
