package com.lanlazo.stp.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.lanlazo.stp.stubs.GatewayStub.Capital;
import com.lanlazo.stp.stubs.GatewayStub.Order;
import com.lanlazo.stp.stubs.GatewayStub.Position;
import com.lanlazo.stp.stubs.GatewayStub.Session;

/**
 * The dialect of the generic SocketTrader (UTF-8; GBK for XSpeed futures brokers whose name ends in
 * V12), as a stand-in gateway speaks it: codes 51/52 login and logout, 21 order, 22 cancel, 30
 * capital, 31 positions, 35 EAC; reports 7 counter status, 25 status, 26 deal, 27 cancel, 28 error.
 */
public class SocketDialect extends GatewayStub.Dialect {
	private final String charset;

	public SocketDialect(String charset) {
		this.charset = charset;
	}

	@Override
	public String charset() {
		return charset;
	}

	@Override
	public void connected(Session session) {
		session.send(7, 0);
	}

	@Override
	public void received(Session s, String[] f) {
		switch (Integer.parseInt(f[0])) {
		case 51: // 51|rid|tradeUrl|brokerCode|accountID|password|...
			s.send(51, f[1], f[4], gateway.login(s, f[4], f[5]));
			break;
		case 52: // 52|rid|tradeUrl|accountID
			s.send(52, f[1], f[3], gateway.logout(s, f[3]));
			break;
		case 21: // 21|accountID|localID|contract|price|vol|direction|OCType|...
			gateway.place(new Order(s, f, f[1], f[2], f[3], Double.parseDouble(f[4]), Integer.parseInt(f[5]),
					Integer.parseInt(f[6]), Integer.parseInt(f[7])));
			break;
		case 22: // 22|accountID|localID|contract
			Order o = gateway.cancel(f[1], f[2]);
			if (o == null) {
				s.send(28, f[2], -1, "撤单失败:报单不可撤");
				break;
			}
			Date now = new Date();
			s.send(25, o.localID, o.sysID, 5);
			s.send(27, o.localID, o.sysID, 5, 0, new SimpleDateFormat("yyyyMMdd").format(now),
					new SimpleDateFormat("HHmmss").format(now), o.dealt, o.remaining());
			break;
		case 30: // 30|rid|accountID
			Capital c = gateway.capital(f[2]);
			s.send(30, f[1], f[2], c.staticEquity, c.closeProfit, 0.0, c.dynamicEquity(), c.usedMargin, 0.0, c.available());
			break;
		case 31: // 31|rid|counterCode|accountID|contract
			List<String> list = new ArrayList<String>();
			for (Position p : gateway.positions(f[3], f[4])) {
				list.add(p.contract + ":" + p.direction + ":" + p.vol + ":0:" + p.vol + ":" + p.vol + ":"
						+ p.avgPrice + ":0.0:" + p.margin() + ":" + p.exchange);
			}
			s.send(31, f[1], f[2], f[3], f[4], String.join(",", list));
			break;
		case 35: // 35|exchange
			List<String> codes = new ArrayList<String>();
			for (String[] row : gateway.rows("eac", f[1])) codes.add(row[1]);
			s.send(35, f[1], String.join(",", codes));
			break;
		default:
			break;
		}
	}

	@Override
	public void accepted(Order o) {
		o.session.send(25, o.localID, o.sysID, "a");
		o.session.send(25, o.localID, o.sysID, 3);
	}

	@Override
	public void filled(Order o) {
		// The status comes first: the trader forgets the order once its deals add up to its volume.
		o.session.send(25, o.localID, o.sysID, 0);
		o.session.send(26, o.localID, o.dealID, o.contract, o.direction, o.ocType, o.price, o.vol, 0, 0, 0, o.sysID);
	}

	@Override
	public void rejected(Order o, String errorID, String errorMsg) {
		o.session.send(28, o.localID, errorID, errorMsg);
	}
}
