package com.lanlazo.stp.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A stand-in for the quote source (market-data front) that SocketMDS connects to, which cannot be
 * had here. It is own code, written from the MDS side of the line protocol (see the README), and
 * serves what its data file holds:
 * <ul>
 * <li>it listens on a port of 127.0.0.1 and checks the account and password of a login against the
 * accounts given on its command line;</li>
 * <li>a subscription of a contract of the file, on a connection with an account logged in, is
 * answered and followed by the contract's ticks, in file order, one every {@code --interval} ms
 * (default 0);</li>
 * <li>the day bars of a contract are computed from its ticks, one a calendar day: open, high, low
 * and close of the latest prices, volume the day's last cumulative volume, open interest the last;</li>
 * <li>a subscription of an XCube indicator of a contract is followed by the values of the column of
 * that name in the contract's rows.</li>
 * </ul>
 * The data file is UTF-8 CSV, '#' lines skipped. Its header row names the columns:
 * {@code contractCode} and {@code timeStamp} (yyyy-MM-dd HH:mm:ss.SSS, Beijing time) are needed; the
 * other MD fields ({@code latestPrice, open, high, low, latestVol} (cumulative){@code , openInt,
 * bidPrice1, bidVol1, askPrice1, askVol1, turnover, preSettlementPrice, yesterdayClosePrice,
 * yesterdayOpenInt, settlementPrice, todayClosePrice, upperLimitPrice, lowerLimitPrice}) are 0 when
 * absent, except open, high and low, which are then the day's first, highest and lowest latest
 * prices so far; any other column is an XCube indicator (e.g. {@code VIX}), its cell the values
 * separated by ';', empty when the row has none.
 * <p>
 * Start it with {@code --port PORT --account ID:PASSWORD [--account ...] --data FILE [--interval MILLIS]},
 * or from a test with {@link #start(int, Map, String, long)}.
 */
public class QuoteStub {
	private static final Log log = LogFactory.getLog(QuoteStub.class);

	/** The MD fields of a tick line, in their order after contract code and time stamp. */
	public static final List<String> TICK_FIELDS = Arrays.asList("latestPrice", "open", "high", "low", "latestVol",
			"openInt", "bidPrice1", "bidVol1", "askPrice1", "askVol1", "turnover", "preSettlementPrice",
			"yesterdayClosePrice", "yesterdayOpenInt", "settlementPrice", "todayClosePrice", "upperLimitPrice",
			"lowerLimitPrice");

	/** One row of the data file. */
	public static class Tick {
		public final String contract;
		public final Date time;
		/** The MD fields, by name (open, high and low filled in when the file has none). */
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		/** The XCube values, by upper-case indicator name. */
		public final Map<String, String> xcube = new LinkedHashMap<String, String>();

		Tick(String contract, Date time) {
			this.contract = contract;
			this.time = time;
		}

		public double price() {
			return Double.parseDouble(fields.get("latestPrice"));
		}

		public int cumVol() {
			return (int) Double.parseDouble(fields.get("latestVol"));
		}

		/** yyyyMMdd of the time stamp, Beijing time. */
		public String day() {
			return format(time, "yyyyMMdd");
		}
	}

	/** One connection, as the gateway stand-in keeps it, and its subscriptions, each a token of its own. */
	private static class Session extends GatewayStub.Session {
		private final Map<String, Object> subs = new ConcurrentHashMap<String, Object>();

		Session(Socket socket) throws IOException {
			super(socket, "UTF-8");
		}
	}

	private final Map<String, String> accounts;
	private final List<Tick> ticks;
	private final long intervalMillis;
	private ServerSocket server;

	public QuoteStub(Map<String, String> accounts, List<Tick> ticks, long intervalMillis) {
		this.accounts = accounts;
		this.ticks = ticks;
		this.intervalMillis = intervalMillis;
	}

	/**
	 * Starts a quote source on 127.0.0.1 in this JVM (daemon threads).
	 * @param port the port, 0 for any free one
	 * @param accounts account ID to password
	 * @param dataFile the data file
	 * @param intervalMillis pause between two ticks sent
	 * @return the bound port
	 */
	public static int start(int port, Map<String, String> accounts, String dataFile, long intervalMillis) throws IOException {
		return new QuoteStub(accounts, readTicks(dataFile), intervalMillis).listen(port);
	}

	/** Binds 127.0.0.1:port and accepts connections on a daemon thread; returns the bound port. */
	public int listen(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						serve(server.accept());
					} catch (IOException e) {
						if (!server.isClosed()) log.warn("accept failed", e);
					}
				}
			}
		}, "QuoteStub:" + server.getLocalPort());
		log.info("quote source on 127.0.0.1:" + server.getLocalPort() + ", ticks=" + ticks.size());
		return server.getLocalPort();
	}

	private void serve(final Socket socket) throws IOException {
		socket.setTcpNoDelay(true);
		final Session session = new Session(socket);
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					String line;
					while ((line = reader.readLine()) != null) {
						log.info(socket.getPort() + " -> " + line);
						if (line.trim().isEmpty()) continue;
						try {
							received(session, line.split("\\|", -1));
						} catch (RuntimeException e) {
							log.warn("bad line: " + line, e);
						}
					}
				} catch (IOException e) {
					log.info("connection ended: " + e);
				}
			}
		}, "QuoteStub:" + socket.getPort());
	}

	private void received(final Session session, final String[] f) {
		switch (f[0]) {
		case "51": { // 51|rid|quotaUrl|brokerCode|accountID|password|authRequired|productName|authCode
			String expected = accounts.get(f[4]);
			if (expected == null) {
				session.send(51, f[1], f[4], 2, "无此账户");
			} else if (!expected.equals(f[5])) {
				session.send(51, f[1], f[4], 1, "密码错误");
			} else {
				session.accounts.add(f[4]);
				session.send(51, f[1], f[4], 0, "登录成功");
			}
			break;
		}
		case "52": // 52|rid|quotaUrl|accountID
			session.accounts.remove(f[3]);
			session.send(52, f[1], f[3], 0);
			break;
		case "11": { // 11|contractCode
			final String contract = f[1];
			final List<Tick> list = ticksOf(contract);
			final Object sub = new Object();
			if (session.accounts.isEmpty()) {
				session.send(11, contract, -1, "未登录");
			} else if (list.isEmpty()) {
				session.send(11, contract, -1, "无此合约行情");
			} else if (session.subs.putIfAbsent(contract, sub) == null) {
				session.send(11, contract, 0, "订阅成功");
				daemon(new Runnable() {
					@Override
					public void run() {
						for (Tick t : list) {
							if (session.subs.get(contract) != sub) return;
							List<Object> line = new ArrayList<Object>();
							line.add(10);
							line.add(t.contract);
							line.add(format(t.time, "yyyyMMddHHmmssSSS"));
							for (String name : TICK_FIELDS) line.add(t.fields.get(name));
							session.send(line.toArray());
							pause();
						}
					}
				}, "QuoteStub:ticks:" + contract);
			}
			break;
		}
		case "12": // 12|contractCode
			session.subs.remove(f[1]);
			break;
		case "13": { // 13|rid|contractCode|startYmd
			StringBuilder items = new StringBuilder();
			for (String[] bar : dayBars(f[2])) {
				if (bar[0].compareTo(f[3]) < 0) continue;
				if (items.length() > 0) items.append(',');
				items.append(String.join(":", bar));
			}
			session.send(13, f[1], f[2], items);
			break;
		}
		case "21": { // 21|contractCode|indicatorName
			final String contract = f[1];
			final String indicator = f[2].toUpperCase();
			if (session.accounts.isEmpty()) {
				log.warn("XCube subscription without login: " + contract + "," + indicator);
				break;
			}
			final String key = contract + "#" + indicator;
			final Object sub = new Object();
			if (session.subs.putIfAbsent(key, sub) != null) break;
			daemon(new Runnable() {
				@Override
				public void run() {
					for (Tick t : ticksOf(contract)) {
						if (session.subs.get(key) != sub) return;
						String cell = t.xcube.get(indicator);
						if (cell == null || cell.isEmpty()) continue;
						List<Object> line = new ArrayList<Object>(Arrays.<Object>asList(20, indicator, contract,
								format(t.time, "yyyyMMddHHmmssSSS")));
						line.addAll(Arrays.asList(cell.split(";")));
						session.send(line.toArray());
						pause();
					}
				}
			}, "QuoteStub:xcube:" + key);
			break;
		}
		case "22": // 22|contractCode|indicatorName
			session.subs.remove(f[1] + "#" + f[2].toUpperCase());
			break;
		case "1000":
			break;
		default:
			log.warn("unknown line: " + String.join("|", f));
		}
	}

	/** The rows of the contract, in file order. */
	public List<Tick> ticksOf(String contract) {
		List<Tick> list = new ArrayList<Tick>();
		for (Tick t : ticks) {
			if (t.contract.equals(contract)) list.add(t);
		}
		return list;
	}

	/** The day bars of the contract from its ticks, oldest first: {yyyyMMdd, open, high, low, close, vol, openInt}. */
	public List<String[]> dayBars(String contract) {
		Map<String, double[]> days = new LinkedHashMap<String, double[]>();
		for (Tick t : ticksOf(contract)) {
			double p = t.price();
			double[] d = days.get(t.day());
			if (d == null) {
				d = new double[] { p, p, p, p, 0, 0 };
				days.put(t.day(), d);
			}
			d[1] = Math.max(d[1], p);
			d[2] = Math.min(d[2], p);
			d[3] = p;
			d[4] = t.cumVol();
			d[5] = Double.parseDouble(t.fields.get("openInt"));
		}
		List<String[]> bars = new ArrayList<String[]>();
		for (Map.Entry<String, double[]> e : days.entrySet()) {
			double[] d = e.getValue();
			bars.add(new String[] { e.getKey(), String.valueOf(d[0]), String.valueOf(d[1]), String.valueOf(d[2]),
					String.valueOf(d[3]), String.valueOf((long) d[4]), String.valueOf((long) d[5]) });
		}
		return bars;
	}

	/**
	 * Reads the data file: the header names the columns; open, high and low, when absent, are the
	 * day's first, highest and lowest latest prices so far.
	 */
	public static List<Tick> readTicks(String dataFile) throws IOException {
		List<Tick> ticks = new ArrayList<Tick>();
		String[] header = null;
		Map<String, double[]> sessions = new LinkedHashMap<String, double[]>();
		for (String line : Files.readAllLines(new File(dataFile).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] cols = line.split(",", -1);
			for (int i = 0; i < cols.length; i++) cols[i] = cols[i].trim();
			if (header == null) {
				header = cols;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.length && i < cols.length; i++) row.put(header[i], cols[i]);
			Tick t = new Tick(row.get("contractCode"), parse(row.get("timeStamp")));
			for (String name : TICK_FIELDS) {
				String v = row.get(name);
				t.fields.put(name, v == null || v.isEmpty() ? "0" : v);
			}
			double p = t.price();
			double[] s = sessions.get(t.contract + "#" + t.day());
			if (s == null) {
				s = new double[] { p, p, p };
				sessions.put(t.contract + "#" + t.day(), s);
			}
			s[1] = Math.max(s[1], p);
			s[2] = Math.min(s[2], p);
			if (isEmpty(row.get("open"))) t.fields.put("open", String.valueOf(s[0]));
			if (isEmpty(row.get("high"))) t.fields.put("high", String.valueOf(s[1]));
			if (isEmpty(row.get("low"))) t.fields.put("low", String.valueOf(s[2]));
			for (Map.Entry<String, String> e : row.entrySet()) {
				String name = e.getKey();
				if (!name.equals("contractCode") && !name.equals("timeStamp") && !TICK_FIELDS.contains(name)) {
					t.xcube.put(name.toUpperCase(), e.getValue());
				}
			}
			ticks.add(t);
		}
		return ticks;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static Date parse(String text) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			return df.parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("timeStamp is not yyyy-MM-dd HH:mm:ss.SSS: " + text);
		}
	}

	private static String format(Date date, String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return df.format(date);
	}

	private void pause() {
		if (intervalMillis <= 0) return;
		try {
			Thread.sleep(intervalMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void daemon(Runnable run, String name) {
		Thread t = new Thread(run, name);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * {@code --port PORT --account ID:PASSWORD [--account ...] --data FILE [--interval MILLIS]}; runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		int port = 0;
		String dataFile = null;
		long interval = 0;
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
			else if ("--data".equals(args[i])) dataFile = args[i + 1];
			else if ("--interval".equals(args[i])) interval = Long.parseLong(args[i + 1]);
			else if ("--account".equals(args[i])) {
				String[] a = args[i + 1].split(":", 2);
				accounts.put(a[0], a.length > 1 ? a[1] : "");
			} else throw new IllegalArgumentException("unknown option: " + args[i]);
		}
		if (dataFile == null) {
			System.err.println("usage: QuoteStub --port PORT --account ID:PASSWORD [--account ...] --data FILE [--interval MILLIS]");
			System.exit(2);
		}
		int bound = start(port, accounts, dataFile, interval);
		System.out.println("QuoteStub listening on 127.0.0.1:" + bound);
		new CountDownLatch(1).await();
	}
}
