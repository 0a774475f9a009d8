package com.lanlazo.stp.stubs;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.lanlazo.stp.stubs.GatewayStub.Capital;
import com.lanlazo.stp.stubs.GatewayStub.Order;
import com.lanlazo.stp.stubs.GatewayStub.Position;
import com.lanlazo.stp.stubs.GatewayStub.Session;

/**
 * The dialect of XSpeedSecTrader (XSpeed securities: stocks and stock options, GBK), as a stand-in
 * gateway speaks it: codes 10002 trade channel, 10301/10302 login and logout, 20001 stock order, 40001
 * stock option order, 20021 cancel, 30002/40023 capital, 30004/40025 stock and stock option positions,
 * 34102 stocks ({@code stock,SH|SZ,CODE,NAME}) and 38030 stock options
 * ({@code stockoption,SH|SZ,CODE,NAME,TRADECODE,UNDERLYING,STRIKE,BEGIN,END,EXERCISE,EXPIRE}, days
 * yyyyMMdd) from the data file; reports 65/64/66 stock status, deal and cancel, 40041/40040/40042 the
 * same of stock options, and error lines ending in err. A contract is kept as exchange plus code, e.g.
 * SH600000; directions 1 buy, 2 sell.
 */
public class XSpeedSecDialect extends GatewayStub.Dialect {
	/** Trade channel sessions. */
	private final AtomicLong sessions = new AtomicLong();
	/** Contracts ordered as stock options (40001). */
	private final Set<String> stockOptions = ConcurrentHashMap.newKeySet();

	@Override
	public String charset() {
		return "GBK";
	}

	@Override
	public void received(Session s, String[] f) {
		switch (Integer.parseInt(f[0])) {
		case 10002:
			s.send(10002, "TRADE", sessions.incrementAndGet());
			break;
		case 10301: // 10301|rid|accountID|password|ip|mac|tradeType
			int result = gateway.login(s, f[2], f[3]);
			if (result == 0) {
				s.send(10301, f[1], f[2], 1, "登录成功");
			} else {
				error(s, 10301, f[1], f[2], String.valueOf(result), "", result == 1 ? "密码错误" : "资金账号不存在");
			}
			break;
		case 10302: // 10302|rid|accountID|tradeType
			gateway.logout(s, f[2]);
			s.send(10302, f[1]);
			break;
		case 20001: // 20001|rid|localID|SH|accountID|price|dir|vol|code|orderType|orderAttribute|
			gateway.place(new Order(s, f, f[4], f[2], f[3] + f[8], Double.parseDouble(f[5]), Integer.parseInt(f[7]),
					"1".equals(f[6]) ? 1 : -1, "1".equals(f[6]) ? 0 : 4));
			break;
		case 40001: // 40001|rid|localID|accountID|SH|code|0|vol|price|dir|oc|...
			stockOptions.add(f[4] + f[5]);
			gateway.place(new Order(s, f, f[3], f[2], f[4] + f[5], Double.parseDouble(f[8]), Integer.parseInt(f[7]),
					"1".equals(f[9]) ? 1 : -1, "1".equals(f[10]) ? 0 : 4));
			break;
		case 20021: // 20021|rid|accountID|counterOrderID|localID|0 stock, 1 other
			Order o = gateway.cancel(f[2], f[4]);
			if (o == null) {
				error(s, 20021, f[1], f[2], "-1", f[4], "撤单失败:报单不可撤");
			} else if (isStockOption(o)) {
				s.send(40042, o.sysID, o.localID, o.accountID);
			} else {
				s.send(66, o.localID, o.accountID, 0, 0, 0, 0, 0, o.remaining(), o.dealt);
			}
			break;
		case 30002: // 30002|rid|accountID|
			Capital c = gateway.capital(f[2]);
			s.send(30002, f[1], 0, c.available(), 0, 0, 0.0, 0, f[2], c.usedMargin);
			break;
		case 40023: // 40023|rid|accountID||
			Capital c2 = gateway.capital(f[2]);
			s.send(40023, f[1], f[2], 0, 0, 0.0, c2.available(), 0, 0, c2.usedMargin);
			break;
		case 30004: // 30004|rid|SH|accountID|code|1
			stockPositions(s, f[1], f[3], f[2] + f[4]);
			break;
		case 40025: // 40025|rid|accountID|SH|code
			stockOptionPositions(s, f[1], f[2], f[3] + f[4]);
			break;
		case 34102: // 34102|rid|accountID||SH
			List<String[]> stocks = gateway.rows("stock", f[4]);
			if (stocks.isEmpty()) s.send(34102, "", f[1], f[2], "", 0, 0, "无股票", "err");
			for (int i = 0; i < stocks.size(); i++) {
				String[] r = stocks.get(i);
				s.send(34102, "", f[1], f[2], 0, 0, r[0], r[1], 0, 0, 0, 0, 0, 0, r[2], i == stocks.size() - 1 ? 1 : 0);
			}
			break;
		case 38030: // 38030|rid|accountID|||||
			stockOptions(s, f[1], f[2]);
			break;
		default:
			break;
		}
	}

	/** One 38030 row per stock option: [3]+[4] code, [5] trade code, [6] name, [7] underlying, [14..17] days, [45] strike. */
	private void stockOptions(Session s, String rid, String accountID) {
		List<String[]> rows = gateway.rows("stockoption", null);
		if (rows.isEmpty()) error(s, 38030, rid, accountID, "", "", "无个股期权");
		for (int i = 0; i < rows.size(); i++) {
			String[] r = rows.get(i);
			Object[] line = new Object[47];
			for (int j = 0; j < line.length; j++) line[j] = 0;
			line[0] = 38030;
			line[1] = rid;
			line[2] = accountID;
			line[3] = r[0];
			line[4] = r[1];
			line[5] = r[3];
			line[6] = r[2];
			line[7] = r[4];
			line[14] = r[6];
			line[15] = r[7];
			line[16] = r[8];
			line[17] = r[9];
			line[45] = r[5];
			line[46] = i == rows.size() - 1 ? 1 : 0;
			s.send(line);
		}
	}

	/** 30004 rows of the stock positions: [7] margin, [12] exchange, [14] yesterday, [15] code, [19] total, [37] price; last field the end flag. */
	private void stockPositions(Session s, String rid, String accountID, String contract) {
		List<Position> list = positions(accountID, contract, false);
		if (list.isEmpty()) s.send(30004, rid, accountID, "", 1);
		for (int i = 0; i < list.size(); i++) {
			Position p = list.get(i);
			Object[] line = new Object[40];
			for (int j = 0; j < line.length; j++) line[j] = 0;
			line[0] = 30004;
			line[1] = rid;
			line[2] = accountID;
			line[3] = p.contract.substring(0, 2);
			line[7] = p.margin();
			line[12] = p.contract.substring(0, 2);
			line[15] = p.contract.substring(2);
			line[19] = p.vol;
			line[37] = p.avgPrice;
			line[38] = 0.0;
			line[39] = i == list.size() - 1 ? 1 : 0;
			s.send(line);
		}
	}

	/** 40025 rows of the stock option positions: [3] exchange, [6] code, [8] direction, [18] today, [22] margin, [28] price; last field the end flag. */
	private void stockOptionPositions(Session s, String rid, String accountID, String contract) {
		List<Position> list = positions(accountID, contract, true);
		if (list.isEmpty()) s.send(40025, rid, accountID, "", 1);
		for (int i = 0; i < list.size(); i++) {
			Position p = list.get(i);
			Object[] line = new Object[37];
			for (int j = 0; j < line.length; j++) line[j] = 0;
			line[0] = 40025;
			line[1] = rid;
			line[2] = accountID;
			line[3] = p.contract.substring(0, 2);
			line[6] = p.contract.substring(2);
			line[8] = p.direction == 1 ? 1 : 2;
			line[18] = p.vol;
			line[22] = p.margin();
			line[28] = p.avgPrice;
			line[35] = 0.0;
			line[36] = i == list.size() - 1 ? 1 : 0;
			s.send(line);
		}
	}

	/** Positions of the account, of stock options or of stocks. */
	private List<Position> positions(String accountID, String contract, boolean ofStockOptions) {
		List<Position> list = gateway.positions(accountID, contract);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (stockOptions.contains(list.get(i).contract) != ofStockOptions) list.remove(i);
		}
		return list;
	}

	private boolean isStockOption(Order o) {
		return "40001".equals(o.fields[0]);
	}

	/** An error line: [1] request, [3] account, [4] error ID, [5] local ID, [7] message, last err. */
	private static void error(Session s, int code, String rid, String accountID, String errorID, String localID, String msg) {
		s.send(code, rid, 0, accountID, errorID, localID.isEmpty() ? "0" : localID, 0, msg, "err");
	}

	@Override
	public void accepted(Order o) {
		String dir = isStockOption(o) ? o.fields[9] : o.fields[6];
		o.session.send(o.fields[0], o.fields[1], o.accountID, o.localID, o.sysID);
		if (isStockOption(o)) {
			o.session.send(40041, o.localID, o.accountID, 0, 0, 0, 0, 0, 0, o.sysID, dir, 1);
		} else {
			o.session.send(65, o.localID, o.sysID, o.accountID, 0, 0, 0, 0, dir, 0, 0, 0, 0, 2);
		}
	}

	@Override
	public void filled(Order o) {
		String exchange = o.contract.substring(0, 2);
		String code = o.contract.substring(2);
		if (isStockOption(o)) {
			o.session.send(40040, o.localID, o.accountID, 0, exchange, code, 0, 0, o.sysID, o.fields[9], o.fields[10], 0,
					o.price, o.vol, o.dealID);
		} else {
			o.session.send(64, o.localID, o.accountID, 0, exchange, 0, code, 0, 0, o.dealID, 0, 0, o.sysID, o.fields[6], 0,
					0, 0, o.vol, o.price);
		}
	}

	@Override
	public void rejected(Order o, String errorID, String errorMsg) {
		error(o.session, Integer.parseInt(o.fields[0]), o.fields[1], o.accountID, errorID, o.localID, errorMsg);
	}
}
