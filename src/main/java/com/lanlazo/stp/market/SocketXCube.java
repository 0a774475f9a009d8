/*
 * Sends an XCube subscribe only when a contract and indicator gets its first listener, and an
 * unsubscribe when its last listener goes. A source that is not connected gets no message at that
 * time. resubscribe sends a subscribe for every key that still has listeners. onValue parses a
 * value line, builds one typed value and hands it to every listener of that key.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.trader.AbstractTrader;
import com.lanlazo.stp.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The XCube indicators of one quote source, over the connection of its SocketMDS: a listener of a
 * contract and indicator subscribes it ({@code 21|contract|indicator}), and each value line
 * ({@code 20|indicator|contract|timeStamp|v1|v2|...}) goes to the listeners of its contract and
 * indicator. IMPV, Greeks, OTV, VIX and stock-index values come to their own callbacks, any other
 * indicator to onXCubePrimitiveIndicator; the values are kept in primitiveValue too.
 */
public class SocketXCube implements XCube {
	private static Log log = LogFactory.getLog(SocketXCube.class);

	private final SocketMDS mds;
	/** contract#INDICATOR -> listeners */
	private final Map<String, Set<XCubeListener>> listeners = new ConcurrentHashMap<String, Set<XCubeListener>>();

	public SocketXCube(SocketMDS mds) {
		this.mds = mds;
	}

	@Override
	public void addXCubeListener(XCubeListener listener, String contractCode, String indicatorName) {
		// The indicator is upper-cased in the key, so "impv_bs" and "IMPV_BS" share one set; the
		// contract code is kept as given.
		String key = key(contractCode, indicatorName);
		Set<XCubeListener> set = listeners.get(key);
		if (set == null) {
			Set<XCubeListener> created = new CopyOnWriteArraySet<XCubeListener>();
			// Only the thread whose set wins putIfAbsent sends the subscribe, so concurrent first
			// listeners produce a single 21 line.
			set = listeners.putIfAbsent(key, created);
			if (set == null) {
				set = created;
				if (mds.isConnected()) {
					mds.send(AbstractTrader.join(SocketMDS.XCUBE_SUB, contractCode, indicatorName.toUpperCase()));
				}
			}
		}
		// Added after the subscribe; the set keeps one copy of a listener that is added twice.
		set.add(listener);
	}

	@Override
	public void removeXCubeListener(XCubeListener listener, String contractCode, String indicatorName) {
		String key = key(contractCode, indicatorName);
		Set<XCubeListener> set = listeners.get(key);
		if (set == null) {
			return;
		}
		set.remove(listener);
		// Emptying the set drops the key, so resubscribe no longer sends it and a later add
		// subscribes again.
		if (set.isEmpty()) {
			listeners.remove(key);
			if (mds.isConnected()) {
				mds.send(AbstractTrader.join(SocketMDS.XCUBE_UNSUB, contractCode, indicatorName.toUpperCase()));
			}
		}
	}

	/**
	 * The names of XCubeIndicator; the source may serve others, which come as primitive values.
	 */
	@Override
	public Set<String> supportedIndicators() {
		Set<String> names = new LinkedHashSet<String>();
		for (XCubeIndicator indicator : XCubeIndicator.values()) {
			names.add(indicator.getName());
		}
		return names;
	}

	/**
	 * Nothing to bind: the indicators are asked for per listener.
	 */
	@Override
	public void bind(String contractCode, int type) {
	}

	/**
	 * Nothing to start: the connection is the MDS's.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/** Subscribes again what has listeners, after a reconnect. */
	void resubscribe() {
		for (String key : listeners.keySet()) {
			// The split stops at the first "#": "IF2406#IMPV_BS" gives "IF2406" and "IMPV_BS", and
			// the indicator is already upper case.
			String[] arr = key.split("#", 2);
			mds.send(AbstractTrader.join(SocketMDS.XCUBE_SUB, arr[0], arr[1]));
		}
	}

	/**
	 * 20|indicatorName|contractCode|timeStamp|v1|v2|...
	 */
	void onValue(String[] arr) {
		// The contract code is not case-normalised, so it must match the case used when the
		// listener was added.
		String indicatorName = arr[1].toUpperCase();
		String contractCode = arr[2];
		Set<XCubeListener> set = listeners.get(key(contractCode, indicatorName));
		if (set == null) {
			return;
		}
		// Values start at index 4. "20|IMPV_BS|c|t|1.5|0.2" gives ["1.5", "0.2"], copied into a
		// list of its own.
		List<String> values = new ArrayList<String>(Arrays.asList(arr).subList(4, arr.length));
		XCubeIndicator indicator = XCubeIndicator.valueof(indicatorName);
		XCubeValue value;
		// An indicator name with no XCubeIndicator constant gets a plain value that carries only
		// the primitive values.
		if (indicator == null) {
			value = new XCubeValue();
		} else {
			switch (indicator) {
			case IMPV_BS:
			case IMPV_BT:
			case IMPV3:
			case IMPV_BAW:
			case IMPV_FD:
			case IMPV_SM:
				IMPV impv = new IMPV();
				impv.setLatestPrice(value(values, 0));
				impv.setLatestPriceIMPV(value(values, 1));
				impv.setBidPrice1(value(values, 2));
				impv.setBidPrice1IMPV(value(values, 3));
				impv.setAskPrice1(value(values, 4));
				impv.setAskPrice1IMPV(value(values, 5));
				value = impv;
				break;
			case IMPV_GREEKS_BS:
			case IMPV_GREEKS_BAW:
			case IMPV_GREEKS_HIS:
			case GREEKS2:
			case GREEKS3:
				IMPVGreeks greeks = new IMPVGreeks();
				greeks.setLatestPrice(value(values, 0));
				greeks.setDelta(value(values, 1));
				greeks.setGamma(value(values, 2));
				greeks.setTheta(value(values, 3));
				greeks.setVega(value(values, 4));
				greeks.setRho(value(values, 5));
				value = greeks;
				break;
			case OTV:
			case OTVHS:
			case OTVBAW:
				// The OTV setters get no fields here; its numbers reach listeners only through the
				// primitive values.
				value = new OTV();
				break;
			case VOLATILITY_INDEX:
				VIX vix = new VIX();
				vix.setLatestPriceVix(value(values, 0));
				vix.setBidPrice1Vix(value(values, 1));
				vix.setAskPrice1Vix(value(values, 2));
				value = vix;
				break;
			case SH000300:
			case SH000016:
				StockIndex stockIndex = new StockIndex();
				stockIndex.setValue(value(values, 0));
				value = stockIndex;
				break;
			default:
				value = new XCubeValue();
			}
		}
		value.setIndicatorName(indicatorName);
		value.setContractCode(contractCode);
		value.setTimeStamp(StringUtil.string2date(arr[3], SocketMDS.TIME_PATTERN));
		value.setPrimitiveValue(values);
		// All listeners receive the same value object, each in its own event. A listener that
		// throws is logged and does not stop the others.
		for (XCubeListener listener : set) {
			try {
				if (value instanceof IMPV) {
					listener.onIMPV(new IMPVEvent(this, (IMPV) value));
				} else if (value instanceof IMPVGreeks) {
					listener.onIMPVGreeks(new IMPVGreeksEvent(this, (IMPVGreeks) value));
				} else if (value instanceof OTV) {
					listener.onOTV(new OTVEvent(this, (OTV) value));
				} else if (value instanceof VIX) {
					listener.onVIX(new VIXEvent(this, (VIX) value));
				} else if (value instanceof StockIndex) {
					listener.onStockIndex(new StockIndexEvent(this, (StockIndex) value));
				} else {
					listener.onXCubePrimitiveIndicator(new XCubeValueEvent(this, value));
				}
			} catch (Throwable e) {
				log.error(listener, e);
			}
		}
	}

	private static double value(List<String> values, int i) {
		// A missing position reads as 0. A VIX line with two values gives askPrice1Vix 0.
		return i < values.size() ? StringUtil.string2double(values.get(i)) : 0;
	}

	private static String key(String contractCode, String indicatorName) {
		return contractCode + "#" + indicatorName.toUpperCase();
	}

	@Override
	public String toString() {
		return "XCube:" + mds;
	}
}
