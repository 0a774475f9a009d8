/*
 * Reads and writes rows of the serialDesc table with JDBC prepared statements on a connection the
 * caller passes in. Each method closes only its own statement and result set through the inherited
 * close, so the caller keeps the connection and decides when to commit. Writes take a
 * StySerialFileInfo bean whose getters fill the insert placeholders in column order, and reads
 * copy each row onto a new bean. The isShow flag divides the rows: the per-user lookup returns
 * only shown rows, and the pre-insert delete removes only hidden rows for one strategy, parent and
 * son triple. Failures are wrapped and rethrown, as RuntimeException for the insert and
 * DBException elsewhere.
 */
package com.lanlazo.stp.biz.serializer;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class SerialDescDao extends CommonDao {

	/**
	 * Binds the 13 placeholders from the bean, with the id column given a literal null in the SQL.
	 * The caller runs delPreSerialDesc first in the same transaction.
	 */
	protected void insertSerialDesc(Connection con,
			StySerialFileInfo stySerFileInfo) {
		PreparedStatement ps = null;
		try {
			ps = con
					.prepareStatement("insert into serialDesc "
							+ "(id,strategyId,strategyName,strategyType,templateName,"
							+ "templateVersion,isEncryped,isoFilePath,userName,serialDate,"
							+ "strategyParamID,isShow,parentStrategyID,sonStrategyID)"
							+ "values(null,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// The running index keeps each setter aligned with its column in the list above. A new
			// column must be added to the column list, to the placeholders and as a setter in the
			// same position, or every later value shifts by one.
			int index = 1;
			ps.setString(index++, stySerFileInfo.getStrategyId());
			ps.setString(index++, stySerFileInfo.getStrategyName());
			ps.setString(index++, stySerFileInfo.getStrategyType());
			ps.setString(index++, stySerFileInfo.getTemplateName());
			ps.setString(index++, stySerFileInfo.getTemplateVersion());
			ps.setBoolean(index++, stySerFileInfo.isEncryped());
			ps.setString(index++, stySerFileInfo.getIsoFilePath());
			ps.setString(index++, stySerFileInfo.getUserName());
			ps.setString(index++, stySerFileInfo.getSerialDate());
			ps.setString(index++, stySerFileInfo.getStrategyParamID());
			ps.setBoolean(index++, stySerFileInfo.isShow());

			ps.setString(index++, stySerFileInfo.getParentStrategyID());
			ps.setString(index++, stySerFileInfo.getSonStrategyID());
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			// Only the statement is passed for closing. The connection stays open so the caller
			// can commit both the delete and this insert together.
			close(null, ps, null);
		}
	}

	/**
	 * Returns only rows with isShow true for the given user, or an empty list when none match.
	 * userName is not in the select list, so it stays unset on the returned beans.
	 */
	protected List<StySerialFileInfo> findSerialDescByUserName(
			Connection con, String userName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		StySerialFileInfo obj;
		try {
			String sql = "select templateName,templateVersion,strategyType,strategyName,"
					+ "strategyID,strategyParamID, parentStrategyID,sonStrategyID,"
					+ "serialDate,isEncryped,isShow,isoFilePath from serialDesc " +
					" where  isShow=true and userName=?";
			ps = con.prepareStatement(sql);
			ps.setString(1,userName);
			rs = ps.executeQuery();
			List<StySerialFileInfo> objList = new ArrayList<>();
			// Columns are read by label, so their order in the select does not matter. JDBC label
			// lookup ignores case, so strategyId matches the selected strategyID.
			while (rs.next()) {
				obj = new StySerialFileInfo();
				obj = new StySerialFileInfo();
				obj.setEncryped(rs.getBoolean("isEncryped"));
				obj.setIsoFilePath(rs.getString("isoFilePath"));
				obj.setParentStrategyID(rs.getString("parentStrategyID"));
				obj.setSerialDate(rs.getString("serialDate"));
				obj.setShow(rs.getBoolean("isShow"));
				obj.setSonStrategyID(rs.getString("sonStrategyID"));
				obj.setStrategyId(rs.getString("strategyId"));
				obj.setStrategyName(rs.getString("strategyName"));
				obj.setStrategyParamID(rs.getString("strategyParamID"));
				obj.setStrategyType(rs.getString("strategyType"));
				obj.setTemplateName(rs.getString("templateName"));
				obj.setTemplateVersion(rs.getString("templateVersion"));
				objList.add(obj);
			}
			return objList;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
	}

	/**
	 * Has no filter, so hidden rows are returned too. Unlike the per-user lookup, it also selects
	 * and sets userName.
	 */
	protected List<StySerialFileInfo> findAllSerialDesc(Connection con) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		StySerialFileInfo obj;
		try {
			String sql = "select templateName,templateVersion,strategyType,strategyName,"
					+ "strategyID,strategyParamID, parentStrategyID,sonStrategyID,"
					+ "serialDate,isEncryped,isShow,isoFilePath,userName from serialDesc";
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			List<StySerialFileInfo> objList = new ArrayList<>();
			while (rs.next()) {
				obj = new StySerialFileInfo();
				obj = new StySerialFileInfo();
				obj.setEncryped(rs.getBoolean("isEncryped"));
				obj.setIsoFilePath(rs.getString("isoFilePath"));
				obj.setParentStrategyID(rs.getString("parentStrategyID"));
				obj.setSerialDate(rs.getString("serialDate"));
				obj.setShow(rs.getBoolean("isShow"));
				obj.setSonStrategyID(rs.getString("sonStrategyID"));
				obj.setStrategyId(rs.getString("strategyId"));
				obj.setStrategyName(rs.getString("strategyName"));
				obj.setStrategyParamID(rs.getString("strategyParamID"));
				obj.setStrategyType(rs.getString("strategyType"));
				obj.setTemplateName(rs.getString("templateName"));
				obj.setTemplateVersion(rs.getString("templateVersion"));
				obj.setUserName(rs.getString("userName"));
				objList.add(obj);
			}
			return objList;
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, rs);
		}
	}

	/**
	 * Deletes only hidden rows whose strategy, parent and son IDs all match. Shown rows are never
	 * removed here. If any of the three IDs is null, the comparison with null is never true in
	 * SQL, so nothing is deleted.
	 */
	public void delPreSerialDesc(Connection con,
			StySerialFileInfo stySerFileInfo) {
		PreparedStatement ps = null;
		try {
			String sql = "DELETE FROM serialDesc WHERE  isshow=false and strategyID=? and parentStrategyID=? and  sonStrategyID=?";
			ps = con.prepareStatement(sql);
			ps.setString(1, stySerFileInfo.getStrategyId());
			ps.setString(2, stySerFileInfo.getParentStrategyID());
			ps.setString(3, stySerFileInfo.getSonStrategyID());
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * The exact string "AllUserName" selects the branch without a where clause, which sets the
	 * flag on every row. Any other name, null included, updates only rows whose userName equals
	 * it. For example, ("alice", false) hides only that user's rows.
	 */
	public void updateShowState(Connection con, boolean isShow, String userName) {
		PreparedStatement ps = null;
		String sql = null;
		try {
			if ("AllUserName".equals(userName)) {
				sql = "update SERIALDESC set isshow=?";
				ps = con.prepareStatement(sql);
				ps.setBoolean(1, isShow);
				ps.executeUpdate();
			} else {
				sql = "update SERIALDESC set isshow=? where userName=?";
				ps = con.prepareStatement(sql);
				ps.setBoolean(1, isShow);
				ps.setString(2, userName);
				ps.executeUpdate();
			}
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}

	/**
	 * Removes every row for the strategy, whatever its isShow state.
	 */
	public void delSerialDescByStyID(Connection con, String strategyId) {
		PreparedStatement ps = null;
		try {
			String sql = "DELETE FROM serialDesc WHERE  strategyID=?";
			ps = con.prepareStatement(sql);
			ps.setString(1, strategyId);
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new DBException(e);
		} finally {
			close(null, ps, null);
		}
	}
}
