/*
 * Wraps each SerialDescDao call in its own connection and transaction. Each method opens a
 * connection, turns off auto-commit, runs the DAO step, commits and closes the connection in
 * finally. createSerialDesc runs the hidden-row delete and the insert inside one transaction, so
 * commit is reached only when both succeed. Connections come from the db_history resource bundle
 * and fall back to the inherited connection when that attempt fails. Failures are rethrown as
 * RuntimeException.
 */
package com.lanlazo.stp.biz.serializer;

import com.lanlazo.stp.biz.base.CommonLogic;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

public class SerialDescLogic extends CommonLogic {
    /**
     * Replaceable through setSerialDescDao. Each method uses whichever instance is set at the time
     * of the call.
     */
    private SerialDescDao serialDescDao = new SerialDescDao();
    /**
     * 生成序列化描述数据
     *
     * @param stySerFileInfo
     */
    public void createSerialDesc(StySerialFileInfo stySerFileInfo) {

        Connection con = null;
        try {
            con = getConnection();
            con.setAutoCommit(false);

            // The delete must come before the insert, or the new row could be removed along with
            // the hidden predecessor that has the same IDs, if it is itself hidden.
            serialDescDao.delPreSerialDesc(con, stySerFileInfo);
            serialDescDao.insertSerialDesc(con, stySerFileInfo);

            con.commit();
        } catch (Throwable e) {
            // This is the only method here that logs the failure before rethrowing it.
            log.error(e.toString(), e);
            throw new RuntimeException(e);
        } finally {
            close(con);
        }
    }

   //根据用户名查询所属回测序列化记录
   public List<StySerialFileInfo> findSerialDescByUserName(String userName) {
       Connection con = null;
       List<StySerialFileInfo> stySerialFileInfoList = null;
       try {
           con = getConnection();
           // Reads use the same commit pattern as writes, so every method handles its connection
           // in the same way.
           con.setAutoCommit(false);

           stySerialFileInfoList = serialDescDao.findSerialDescByUserName(con, userName);

           con.commit();
       } catch (Throwable e) {
           throw new RuntimeException(e);
       } finally {
           close(con);
       }
       // The list is built fully in memory before close runs, so it stays usable after the
       // connection is closed. It stays null only when an exception is thrown, and in that case
       // nothing is returned.
       return stySerialFileInfoList;
       
   }
   
   //查询所有回测序列化记录
   public List<StySerialFileInfo> findAllSerialDesc() {
       Connection con = null;
       List<StySerialFileInfo> stySerialFileInfoList = null;
       try {
           con = getConnection();
           con.setAutoCommit(false);

           stySerialFileInfoList = serialDescDao.findAllSerialDesc(con);

           con.commit();
       } catch (Throwable e) {
           throw new RuntimeException(e);
       } finally {
           close(con);
       }
       return stySerialFileInfoList;
   }
    
    public void updateShowState(boolean isShow,String userName) {
        Connection con = null;
        try {
            con = getConnection();
            con.setAutoCommit(false);

            serialDescDao.updateShowState(con, isShow,userName);
            
            con.commit();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            close(con);
        }
    }
    
    public void delSerialDescByStyID(String strategyId) {
        Connection con = null;
        try {
            con = getConnection();
            con.setAutoCommit(false);

            serialDescDao.delSerialDescByStyID(con, strategyId);
            con.commit();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            close(con);
        }
    }
    
    /**
     * Any Throwable from createConnection falls back to the inherited connection. A missing
     * bundle, a missing key, an unloadable driver and a refused connection all end up here.
     */
    @Override
    protected Connection getConnection() throws ClassNotFoundException, SQLException {
        Connection con;
        try{
            con = createConnection("db_history");
        }catch(Throwable e){
            con = super.getConnection();
        }
        return con;
    }
    
    /**
     * 初始化链接配置
     * 
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    private static Connection createConnection(String resource)
            throws ClassNotFoundException, SQLException {
        // getBundle finds the db_history bundle on the classpath. Each getString below throws
        // MissingResourceException when its key is absent, and getConnection catches that.
        ResourceBundle bundle = ResourceBundle.getBundle(resource);

        String driver = bundle.getString("jdbc.driver");
        String url = bundle.getString("jdbc.url");
        String username = bundle.getString("jdbc.username");
        String password = bundle.getString("jdbc.password");

        // Loads the driver class by name so DriverManager can find it before connecting.
        Class.forName(driver);
        // Opens a new connection on every call, with no reuse. The calling method closes it in its
        // finally block.
        Connection newConnection = DriverManager.getConnection(url, username,
                password);
        return newConnection;
    }
    
    public SerialDescDao getSerialDescDao() {
        return serialDescDao;
    }

    public void setSerialDescDao(SerialDescDao serialDescDao) {
        this.serialDescDao = serialDescDao;
    }


}
