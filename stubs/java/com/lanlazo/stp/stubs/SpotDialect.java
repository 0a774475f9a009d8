package com.lanlazo.stp.stubs;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.lanlazo.stp.stubs.GatewayStub.Capital;
import com.lanlazo.stp.stubs.GatewayStub.Order;
import com.lanlazo.stp.stubs.GatewayStub.Position;
import com.lanlazo.stp.stubs.GatewayStub.Session;

/**
 * The dialect of SpotTrader (SP spot, GBK), as a stand-in gateway speaks it: codes 51/52 login and
 * logout, 21 order, 22 cancel, 30 capital, 31 positions (a row per contract, last field the end
 * flag), 65 spot contracts (the data file's spot rows); reports 25 status, 26 deal, 27 cancel and
 * error lines ending in err.
 */
public class SpotDialect extends GatewayStub.Dialect {

	@Override
	public String charset() {
		return "GBK";
	}

	@Override
	public void received(Session s, String[] f) {
		switch (Integer.parseInt(f[0])) {
		case 51: // 51|rid|marketUrl||accountID|password||||1
			s.send(51, f[1], f[4], gateway.login(s, f[4], f[5]));
			break;
		case 52: // 52|rid|quotaUrl|accountID|1
			gateway.logout(s, f[3]);
			s.send(52, f[1]);
			break;
		case 21: // 21|accountID|localID|contract|price|vol|direction|OCType|marketCode
			gateway.place(new Order(s, f, f[1], f[2], f[3], Double.parseDouble(f[4]), Integer.parseInt(f[5]),
					Integer.parseInt(f[6]), Integer.parseInt(f[7])));
			break;
		case 22: // 22|accountID|localID|contract|orderAttribute
			Order o = gateway.cancel(f[1], f[2]);
			if (o == null) {
				s.send(22, f[1], f[2], -1, "撤单失败:报单不可撤", "err");
				break;
			}
			s.send(27, o.localID, o.accountID, o.sysID, o.direction, o.remaining());
			break;
		case 30: // 30|rid|accountID
			Capital c = gateway.capital(f[2]);
			s.send(30, f[1], f[2], c.available(), c.available(), c.usedMargin);
			break;
		case 31: // 31|rid|accountID||
			positions(s, f[1], gateway.positions(f[2], ""));
			break;
		case 65: // 65|rid|accountID|contract
			List<String[]> rows = gateway.rows("spot", null);
			if (rows.isEmpty()) s.send(65, f[1], "", "", "", "", 1);
			for (int i = 0; i < rows.size(); i++) {
				String[] r = rows.get(i);
				s.send(65, f[1], r[0], r[1], r.length > 2 ? r[2] : "", r.length > 3 ? r[3] : "", i == rows.size() - 1 ? 1 : 0);
			}
			break;
		default:
			break;
		}
	}

	/** One row per contract with its long [3],[4],[11],[13],[17] and short [5],[6],[12],[14],[18]; last field 1 ends. */
	private void positions(Session s, String rid, List<Position> list) {
		Map<String, Position[]> byContract = new TreeMap<String, Position[]>();
		for (Position p : list) {
			Position[] pair = byContract.get(p.contract);
			if (pair == null) byContract.put(p.contract, pair = new Position[2]);
			pair[p.direction == 1 ? 0 : 1] = p;
		}
		if (byContract.isEmpty()) {
			s.send(31, rid, "", 1);
			return;
		}
		int n = 0;
		for (Map.Entry<String, Position[]> e : byContract.entrySet()) {
			int lv = e.getValue()[0] == null ? 0 : e.getValue()[0].vol;
			int sv = e.getValue()[1] == null ? 0 : e.getValue()[1].vol;
			double lp = e.getValue()[0] == null ? 0 : e.getValue()[0].avgPrice;
			double sp = e.getValue()[1] == null ? 0 : e.getValue()[1].avgPrice;
			s.send(31, rid, e.getKey(), lv, lp, sv, sp, 0, 0, 0, 0, lv, sv, lv, sv, 0, 0, 0, 0,
					++n == byContract.size() ? 1 : 0);
		}
	}

	@Override
	public void accepted(Order o) {
		o.session.send(25, o.localID, o.accountID, o.direction, o.contract, o.sysID, "a");
		o.session.send(25, o.localID, o.accountID, o.direction, o.contract, o.sysID, 3);
	}

	@Override
	public void filled(Order o) {
		o.session.send(26, o.localID, o.accountID, o.dealID, o.contract, o.direction, o.ocType, o.price, o.vol,
				o.fields.length > 8 ? o.fields[8] : "", "", "", "", "", o.sysID);
	}

	@Override
	public void rejected(Order o, String errorID, String errorMsg) {
		o.session.send(21, o.accountID, o.localID, errorID, errorMsg, "err");
	}
}
