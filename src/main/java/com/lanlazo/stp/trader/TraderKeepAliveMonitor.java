package com.lanlazo.stp.trader;

import com.lanlazo.stp.XSource;
import com.lanlazo.stp.socket.Connector;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 维持XSpeed服务端和客户端交易源的握手
 *
 */
public class TraderKeepAliveMonitor implements Runnable {
	private static final Log log = LogFactory.getLog(TraderKeepAliveMonitor.class);

	private Map<Connector, Date> lastSendTimes = new HashMap<Connector, Date>();
	@Override
	public void run() {
		try {
			if (SocketTraderFactory.getInstance()==null) return;

			Map<String, Trader> all = SocketTraderFactory.getInstance().getAll();
			String[] keys = all.keySet().toArray(new String[]{});
			for (String key:keys) {
				Trader obj = all.get(key);
				if (obj == null) continue;
				
				process(obj);
			}

		}catch(Throwable e) {
			log.error(null, e);
		}
	}

	private void process(Trader obj) {
		if (!XSource.isXSpeedFutures(obj.getPlatformCode())
				&& !XSource.isXSpeedSecurity(obj.getPlatformCode())) return;

		if (obj instanceof Connector) {
			Connector con = (Connector)obj;
			trySend(con, "1000\r\n", 59000);
		}
	}

	private void trySend(Connector con,String msg,int duration) {
		if (con.isConnected()) {
			Date lastSendTime = lastSendTimes.get(con);
			// Example: sent at t=0 s, a run at t=58 s sends nothing and one at t=60 s sends again;
			// a disconnected connector is skipped and its time is not updated.
			if (lastSendTime==null
					||(new Date().getTime()-lastSendTime.getTime() > duration)) {
				con.send(msg);
				lastSendTimes.put(con, new Date());
			}
		}
	}

}
