package com.lanlazo.stp.stubs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanlazo.stp.stubs.GatewayStub.Capital;
import com.lanlazo.stp.stubs.GatewayStub.Order;
import com.lanlazo.stp.stubs.GatewayStub.Position;
import com.lanlazo.stp.stubs.GatewayStub.Session;

/**
 * The dialect of DltpTrader (XSpeed futures front, GBK), as a stand-in gateway speaks it: codes 1002
 * version check, 1051/1052 login and logout, 1021 order, 1022 cancel, 1030 capital, 1031 positions
 * (futures type 0, options type 1), 1035 EAC and 1036 options (the data file's eac and option rows:
 * {@code option,EXCHANGE,CODE,MINMOVE,yyyy.MM.dd}); reports 1023/25 status, 26 deal, 27 cancel and 1028
 * error. Directions 1/2, offsets 1 open, 4 close today, 2 close.
 */
public class DltpDialect extends GatewayStub.Dialect {
	/** The API versions this front supports (DltpTrader sends 13). */
	private static final int FRONT_MIN_VERSION = 13;
	private static final int FRONT_MAX_VERSION = 13;

	/** Contract type of each contract ordered (0 futures, 1 options), as the order line gives it. */
	private final Map<String, String> contractTypes = new ConcurrentHashMap<String, String>();

	@Override
	public String charset() {
		return "GBK";
	}

	@Override
	public void received(Session s, String[] f) {
		switch (Integer.parseInt(f[0])) {
		case 1002: // 1002|apiVersion|0|stp
			s.send(1002, f[1], f[2], f[3], 0, 0, 0, FRONT_MIN_VERSION, FRONT_MAX_VERSION);
			break;
		case 1051: // 1051|rid|123|0|accountID|password|0|ip|mac|apiVersion
			int result = gateway.login(s, f[4], f[5]);
			if (result == 0) {
				s.send(1051, f[1], f[4], 0, 0);
			} else {
				s.send(1051, f[1], f[4], result, result == 1 ? "密码错误" : "资金账号不存在");
			}
			break;
		case 1052: // 1052|rid|123|accountID
			s.send(1052, f[1], f[3], gateway.logout(s, f[3]));
			break;
		case 1021: // 1021|accountID|localID|contract|price|vol|dir|oc|hedge|declareFlag|orderType|orderAttribute|contractType|rid|...
			contractTypes.put(f[3], f[12]);
			gateway.place(new Order(s, f, f[1], f[2], f[3], Double.parseDouble(f[4]), Integer.parseInt(f[5]),
					"1".equals(f[6]) ? 1 : -1, ocType(f[7])));
			break;
		case 1022: // 1022|accountID|-1|localID|contract|rid
			Order o = gateway.cancel(f[1], f[3]);
			if (o == null) {
				s.send(1024, f[5], 0, f[1], -1, f[3], 0, "撤单失败:报单不可撤", "err");
				break;
			}
			s.send(1024, f[5], f[3], o.sysID);
			s.send(25, o.localID, o.sysID, 5);
			s.send(27, o.localID, o.sysID, 5, o.dealt, o.remaining());
			break;
		case 1030: // 1030|rid|accountID
			Capital c = gateway.capital(f[2]);
			double riskRate = c.dynamicEquity() == 0 ? 0 : c.usedMargin / c.dynamicEquity();
			s.send(1030, f[1], f[2], c.staticEquity, c.dynamicEquity(), c.closeProfit, 0.0, 0.0, c.usedMargin, 0.0,
					c.available(), 0.0, riskRate, 0.0, 0.0, 0.0, 0.0, 0.0);
			break;
		case 1031: // 1031|rid|accountID|type or 1031|rid|accountID|contract|type
			positions(s, f[1], f[2], f.length > 4 ? f[3] : "", f.length > 4 ? f[4] : f[3]);
			break;
		case 1035: // 1035|rid|accountID|exchange
			List<String[]> eacs = gateway.rows("eac", f[3]);
			if (eacs.isEmpty()) s.send(1035, f[1], f[3], "", 1);
			for (int i = 0; i < eacs.size(); i++) {
				s.send(1035, f[1], f[3], eacs.get(i)[1], i == eacs.size() - 1 ? 1 : 0);
			}
			break;
		case 1036: // 1036|rid|accountID|exchange|1
			List<String[]> options = gateway.rows("option", f[3]);
			if (options.isEmpty()) s.send(1036, f[1], f[2], "", 1, 0);
			for (int i = 0; i < options.size(); i++) {
				String[] r = options.get(i);
				s.send(1036, f[1], f[2], r[1], r[0], 0, 0, r[2], 0, 0, 0, 0, 0, 0, 0, r[3], i == options.size() - 1 ? 1 : 0, 0);
			}
			break;
		default:
			break;
		}
	}

	/** One row per position of the type, [22] the end flag; an empty answer is a row without contract. */
	private void positions(Session s, String rid, String accountID, String contract, String type) {
		List<Position> list = gateway.positions(accountID, contract);
		for (int i = list.size() - 1; i >= 0; i--) {
			String t = contractTypes.get(list.get(i).contract);
			if (!type.equals(t == null ? "0" : t)) list.remove(i);
		}
		if (list.isEmpty()) {
			s.send(1031, rid, accountID, "", 1, 0);
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Position p = list.get(i);
			s.send(1031, rid, accountID, p.contract, p.direction == 1 ? 1 : 2, p.vol, 0, p.vol, p.vol, p.avgPrice, 0, 0, 0.0,
					p.margin(), 0, p.exchange, 0, 0, 0, 0, 0, 0, i == list.size() - 1 ? 1 : 0, 0);
		}
	}

	/** XSpeed offset to the gateway's: 1 opens (0), 4 closes today (3), others close (4). */
	private static int ocType(String oc) {
		if ("1".equals(oc)) return 0;
		if ("4".equals(oc)) return 3;
		return 4;
	}

	@Override
	public void accepted(Order o) {
		o.session.send(1023, o.localID, o.sysID, "a");
		o.session.send(25, o.localID, o.sysID, 3);
	}

	@Override
	public void filled(Order o) {
		o.session.send(26, o.localID, o.dealID, o.contract, o.fields[6], o.fields[7], o.price, 0, o.vol, 0, 0, o.sysID,
				0, 0, 0, 0, 0, 0, 0, 0, o.accountID, 2);
	}

	@Override
	public void rejected(Order o, String errorID, String errorMsg) {
		o.session.send(1028, 0, 0, o.accountID, errorID, o.localID, 0, errorMsg);
	}
}
