/*
 * Loads every user in one query, together with that user's system property rows, and turns the
 * joined rows into User objects. A map keyed by userkey groups the rows, so each user appears once
 * in the returned list, in userkey order. Each user carries only the key, username and role, plus
 * its key/value pairs.
 */
package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.biz.base.CommonDao;
import com.lanlazo.stp.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemPropertiesDao extends CommonDao {

    public List<User> findAllProperties() {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The Oracle (+) marks an outer join, so a user with no systemconfig rows still yields
            // one row with null key and value.
            String sql = "select u.userkey, u.username,u.role,s.key,s.value from userinfo u,systemconfig s where u.userkey = s.userkey(+) order by u.userkey";
            con = getConnection();
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            List<User> result = new ArrayList<User>();
            Map<String, User> users = new HashMap<String, User>();
            while (rs.next()) {
                String userkey = rs.getString("userkey");
                User user = users.get(userkey);
                if(user==null) {
                    user = new User();
                    user.setPrimaryKey(userkey);
                    user.setUsername(rs.getString("username"));
                    user.setRole(rs.getString("role"));
                    users.put(userkey, user);
                    result.add(user);
                }
                String key = rs.getString("key");
                String value = rs.getString("value");
                // A null key is that outer-join row, and skipping it leaves the user with no
                // properties.
                if(key!=null) {
                    user.addSystemProperty(key, value);
                }
            }
            return result;
        } catch (Throwable e) {
            // Every failure, including Errors, surfaces as DBException, and close still runs
            // first.
            throw new DBException(e);
        } finally {
            close(con, ps, rs);
        }
    }
}
