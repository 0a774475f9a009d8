package com.lanlazo.stp.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import com.lanlazo.stp.entity.Contract;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A stand-in for the brokers' trading gateways, which cannot be had here. It is own code, written
 * from the traders' side of the protocol (the lines com.lanlazo.stp.trader.* send and parse), and
 * does the real work with no canned answers:
 * <ul>
 * <li>it listens on a port of 127.0.0.1 and speaks one dialect, chosen by option;</li>
 * <li>it checks the account and password of a login against the accounts given on its command line;</li>
 * <li>it keeps the orders it receives and reports each one accepted and then filled at its own price,
 * or rejects it when its volume or price is not positive or its account is not logged in; an order
 * whose price is listed in a {@code rest} row of the data file stays open until it is cancelled;</li>
 * <li>it cancels what is still open;</li>
 * <li>it answers capital and position queries from the fills it has made (equity is the {@code cash}
 * row of the data file, margin is the price times the volume held), and EAC, option, stock and spot
 * queries from the rows of the data file.</li>
 * </ul>
 * The data file is UTF-8 CSV, one row a line: {@code kind,field,...}; '#' starts a comment line.
 * Kinds read here: {@code cash,AMOUNT}, {@code rest,PRICE}, {@code contract,EXCHANGE,CODE} (the exchange
 * of a contract, which positions carry; a contract with no row takes that of its category),
 * {@code eac,EXCHANGE,CODE},
 * {@code option,EXCHANGE,CODE,...}, {@code stock,EXCHANGE,CODE,...}, {@code stockoption,EXCHANGE,CODE,...},
 * {@code spot,EXCHANGE,CODE,...}; the fields after the code are read by the dialect that answers them.
 * <p>
 * A dialect is a {@link Dialect}: it parses the lines it receives, calls {@link #login},
 * {@link #place}, {@link #cancel}, {@link #positions}, {@link #capital} and {@link #rows}, and
 * formats the answers. Start it with
 * {@code --dialect NAME --port PORT --account ID:PASSWORD [--account ...] --data FILE}, or from a
 * test with {@link #start(String, int, Map, String)}.
 */
public class GatewayStub {
	private static final Log log = LogFactory.getLog(GatewayStub.class);

	/** Order states. */
	public enum State { OPEN, FILLED, CANCELLED, REJECTED }

	/**
	 * One wire dialect: parses what a trader sends and formats the gateway's answers. The order
	 * callbacks run from {@link GatewayStub#place} and are sent to the order's own session.
	 */
	public abstract static class Dialect {
		/** The gateway this dialect serves; set by start. */
		protected GatewayStub gateway;

		/** Charset of the lines on the wire. */
		public abstract String charset();

		/** A trader has connected. */
		public void connected(Session session) {
		}

		/** One line received, split on '|' (trailing empty fields kept). */
		public abstract void received(Session session, String[] f);

		/** The order is accepted (it is then filled, or stays open). */
		public abstract void accepted(Order order);

		/** The order is filled, all of its volume at its price. */
		public abstract void filled(Order order);

		/** The order is rejected. */
		public abstract void rejected(Order order, String errorID, String errorMsg);
	}

	/** One trader's connection. */
	public static class Session {
		private final Socket socket;
		private final Writer writer;
		/** Accounts logged in on this connection. */
		public final Set<String> accounts = new HashSet<String>();

		Session(Socket socket, String charset) throws IOException {
			this.socket = socket;
			this.writer = new OutputStreamWriter(socket.getOutputStream(), charset);
		}

		/** Sends the fields joined by '|' as one line; a null field is sent empty. */
		public void send(Object... fields) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < fields.length; i++) {
				if (i > 0) sb.append('|');
				if (fields[i] != null) sb.append(fields[i]);
			}
			log.info(socket.getPort() + " <- " + sb);
			sb.append("\r\n");
			synchronized (writer) {
				try {
					writer.write(sb.toString());
					writer.flush();
				} catch (IOException e) {
					log.warn("send failed: " + e);
				}
			}
		}
	}

	/** An order as the gateway keeps it; direction 1 buy, -1 sell; ocType 0 opens, others close. */
	public static class Order {
		public final Session session;
		/** The fields of the line that placed it. */
		public final String[] fields;
		public final String accountID;
		public final String localID;
		public final String contract;
		public final double price;
		public final int vol;
		public final int direction;
		public final int ocType;
		public String sysID;
		public String dealID;
		public int dealt;
		public State state;

		public Order(Session session, String[] fields, String accountID, String localID, String contract,
				double price, int vol, int direction, int ocType) {
			this.session = session;
			this.fields = fields;
			this.accountID = accountID;
			this.localID = localID;
			this.contract = contract;
			this.price = price;
			this.vol = vol;
			this.direction = direction;
			this.ocType = ocType;
		}

		public int remaining() {
			return vol - dealt;
		}

		@Override
		public String toString() {
			return "Order[" + accountID + "," + localID + "," + contract + "," + price + "x" + vol + ","
					+ direction + "," + ocType + "," + state + "]";
		}
	}

	/** A position held: all of it opened today. */
	public static class Position {
		public final String accountID;
		public final String contract;
		public final int direction;
		public final String exchange;
		public int vol;
		public double avgPrice;

		Position(String accountID, String contract, int direction, String exchange) {
			this.accountID = accountID;
			this.contract = contract;
			this.direction = direction;
			this.exchange = exchange;
		}

		public double margin() {
			return avgPrice * vol;
		}
	}

	/** Capital of an account: dynamicEquity = staticEquity + closeProfit, available = dynamicEquity - usedMargin. */
	public static class Capital {
		public double staticEquity;
		public double closeProfit;
		public double usedMargin;

		public double dynamicEquity() {
			return staticEquity + closeProfit;
		}

		public double available() {
			return dynamicEquity() - usedMargin;
		}
	}

	private final Dialect dialect;
	private final Map<String, String> accounts;
	private final List<String[]> data;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, Position> positions = new LinkedHashMap<String, Position>();
	private final Map<String, Double> closeProfits = new LinkedHashMap<String, Double>();
	private final AtomicLong seq = new AtomicLong();
	private ServerSocket server;

	public GatewayStub(Dialect dialect, Map<String, String> accounts, List<String[]> data) {
		this.dialect = dialect;
		this.accounts = accounts;
		this.data = data;
		dialect.gateway = this;
	}

	/** The dialect of this name: socket (UTF-8), socket-gbk (XSpeed futures V12 brokers), spot, dltp (XSpeed futures), xspeedsec. */
	public static Dialect dialect(String name) {
		if ("socket".equals(name)) return new SocketDialect("UTF-8");
		if ("socket-gbk".equals(name)) return new SocketDialect("GBK");
		if ("spot".equals(name)) return new SpotDialect();
		if ("dltp".equals(name)) return new DltpDialect();
		if ("xspeedsec".equals(name)) return new XSpeedSecDialect();
		throw new IllegalArgumentException("unknown dialect: " + name);
	}

	/**
	 * Starts a gateway of the named dialect on 127.0.0.1 in this JVM (daemon threads).
	 * @param port the port, 0 for any free one
	 * @param accounts account ID to password
	 * @param dataFile the data file
	 * @return the bound port
	 */
	public static int start(String dialect, int port, Map<String, String> accounts, String dataFile) throws IOException {
		GatewayStub gateway = new GatewayStub(dialect(dialect), accounts, readData(dataFile));
		return gateway.listen(port);
	}

	/** Binds 127.0.0.1:port and accepts traders on a daemon thread; returns the bound port. */
	public int listen(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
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
		}, "GatewayStub:" + server.getLocalPort());
		t.setDaemon(true);
		t.start();
		log.info("gateway " + dialect.getClass().getSimpleName() + " on 127.0.0.1:" + server.getLocalPort());
		return server.getLocalPort();
	}

	private void serve(final Socket socket) throws IOException {
		socket.setTcpNoDelay(true);
		final Session session = new Session(socket, dialect.charset());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), dialect.charset()));
					dialect.connected(session);
					String line;
					while ((line = reader.readLine()) != null) {
						log.info(socket.getPort() + " -> " + line);
						if (line.trim().isEmpty() || "1000".equals(line.trim())) continue;
						try {
							synchronized (GatewayStub.this) {
								dialect.received(session, line.split("\\|", -1));
							}
						} catch (RuntimeException e) {
							log.warn("bad line: " + line, e);
						}
					}
				} catch (IOException e) {
					log.info("connection ended: " + e);
				}
			}
		}, "GatewayStub:" + socket.getPort());
		t.setDaemon(true);
		t.start();
	}

	/** Reads the data file: CSV rows, blank lines and '#' lines skipped. */
	public static List<String[]> readData(String dataFile) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataFile).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] cols = line.split(",", -1);
			for (int i = 0; i < cols.length; i++) cols[i] = cols[i].trim();
			rows.add(cols);
		}
		return rows;
	}

	/** Data rows of a kind, without the kind column; an empty exchange means every exchange. */
	public List<String[]> rows(String kind, String exchange) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] row : data) {
			if (!row[0].equals(kind) || row.length < 2) continue;
			if (exchange != null && !exchange.isEmpty() && !exchange.equals(row[1])) continue;
			String[] r = new String[row.length - 1];
			System.arraycopy(row, 1, r, 0, r.length);
			list.add(r);
		}
		return list;
	}

	/**
	 * Exchange of a contract: the first data row whose code (second field) is it, else the exchange
	 * of the contract's category (category.xml), else "".
	 */
	public String exchangeOf(String contract) {
		for (String[] row : data) {
			if (row.length > 2 && row[2].equals(contract)) return row[1];
		}
		try {
			return Contract.valueOf(contract).getExchangeCode();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Next gateway number (order sysIDs, deal IDs). */
	public String nextID() {
		return String.valueOf(seq.incrementAndGet());
	}

	/**
	 * Checks a login.
	 * @return 0 logged in, 1 wrong password, 2 unknown account
	 */
	public int login(Session session, String accountID, String password) {
		String expected = accounts.get(accountID);
		if (expected == null) return 2;
		if (!expected.equals(password)) return 1;
		session.accounts.add(accountID);
		return 0;
	}

	/** Logs an account out of the session; returns 0. */
	public int logout(Session session, String accountID) {
		session.accounts.remove(accountID);
		return 0;
	}

	/**
	 * Places an order: rejects it when its volume or price is not positive or its account is not
	 * logged in on the session; otherwise accepts it, and fills it unless its price is a rest price.
	 */
	public void place(Order order) {
		orders.put(order.accountID + "#" + order.localID, order);
		String error = null;
		if (order.vol <= 0) error = "报单手数错误:" + order.vol;
		else if (order.price <= 0) error = "报单价格错误:" + order.price;
		else if (!order.session.accounts.contains(order.accountID)) error = "账户未登录:" + order.accountID;
		if (error != null) {
			order.state = State.REJECTED;
			dialect.rejected(order, "-1", error);
			return;
		}
		order.sysID = nextID();
		order.state = State.OPEN;
		dialect.accepted(order);
		if (rests(order.price)) return;
		fill(order);
		dialect.filled(order);
	}

	/** Cancels an open order; returns it, or null when no such order is open. */
	public Order cancel(String accountID, String localID) {
		Order order = orders.get(accountID + "#" + localID);
		if (order == null || order.state != State.OPEN) return null;
		order.state = State.CANCELLED;
		return order;
	}

	/** The order of that account and local ID, or null. */
	public Order order(String accountID, String localID) {
		return orders.get(accountID + "#" + localID);
	}

	/** Positions of the account with a volume, of one contract when it is not empty. */
	public List<Position> positions(String accountID, String contract) {
		List<Position> list = new ArrayList<Position>();
		for (Position p : positions.values()) {
			if (!p.accountID.equals(accountID) || p.vol == 0) continue;
			if (contract != null && !contract.isEmpty() && !contract.equals(p.contract)) continue;
			list.add(p);
		}
		return list;
	}

	/** Capital of the account from its fills. */
	public Capital capital(String accountID) {
		Capital c = new Capital();
		List<String[]> cash = rows("cash", null);
		c.staticEquity = cash.isEmpty() ? 0 : Double.parseDouble(cash.get(0)[0]);
		Double profit = closeProfits.get(accountID);
		c.closeProfit = profit == null ? 0 : profit;
		for (Position p : positions(accountID, "")) c.usedMargin += p.margin();
		return c;
	}

	private boolean rests(double price) {
		for (String[] row : rows("rest", null)) {
			if (Double.parseDouble(row[0]) == price) return true;
		}
		return false;
	}

	/** Fills the whole order at its price: an open adds to its side, a close takes from the other side. */
	private void fill(Order order) {
		order.dealID = nextID();
		order.dealt = order.vol;
		order.state = State.FILLED;
		int side = order.ocType == 0 ? order.direction : -order.direction;
		String key = order.accountID + "#" + order.contract + "#" + side;
		Position p = positions.get(key);
		if (p == null) {
			p = new Position(order.accountID, order.contract, side, exchangeOf(order.contract));
			positions.put(key, p);
		}
		if (order.ocType == 0) {
			p.avgPrice = (p.avgPrice * p.vol + order.price * order.vol) / (p.vol + order.vol);
			p.vol += order.vol;
		} else {
			int closed = Math.min(p.vol, order.vol);
			Double profit = closeProfits.get(order.accountID);
			closeProfits.put(order.accountID, (profit == null ? 0 : profit) + (order.price - p.avgPrice) * closed * side);
			p.vol -= closed;
		}
	}

	/**
	 * {@code --dialect NAME --port PORT --account ID:PASSWORD [--account ...] --data FILE}; runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		String dialect = null;
		int port = 0;
		String dataFile = null;
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("--dialect".equals(args[i])) dialect = args[i + 1];
			else if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
			else if ("--data".equals(args[i])) dataFile = args[i + 1];
			else if ("--account".equals(args[i])) {
				String[] a = args[i + 1].split(":", 2);
				accounts.put(a[0], a.length > 1 ? a[1] : "");
			} else throw new IllegalArgumentException("unknown option: " + args[i]);
		}
		if (dialect == null || dataFile == null) {
			System.err.println("usage: GatewayStub --dialect socket|socket-gbk|spot|dltp|xspeedsec --port PORT --account ID:PASSWORD [--account ...] --data FILE");
			System.exit(2);
		}
		int bound = start(dialect, port, accounts, dataFile);
		System.out.println("GatewayStub " + dialect + " listening on 127.0.0.1:" + bound);
		new CountDownLatch(1).await();
	}
}
