package com.lanlazo.stp.stubs;

import com.lanlazo.stp.trader.SGESpotTradeOrderType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A stand-in for the Shanghai Gold Exchange (SGE) spot trading gateway that SGESpotTrader speaks to,
 * which cannot be had here. It is own code, written from the trader's side of the protocol (what
 * SGESpotTrader and SGESpotMsgUtil send and parse), and keeps its accounts, orders, fills and capital in
 * a {@link GatewayStub}, whose dialect it is:
 * <ul>
 * <li>three ports of 127.0.0.1: main (bank no 208801, login 800101, order 400101, cancel 406101),
 * query (capital 102001, positions 102002 and 102003) and push (order, match and cancel returns);</li>
 * <li>main and query requests are an 8-digit length and the 3DES-encrypted GBK XML; answers, there
 * and on push, are an 8-digit GBK byte length and plain GBK text;</li>
 * <li>a login's MD5 password is checked against the accounts given on the command line; an order is
 * answered accepted, then its status (open) and its fill at its price are pushed, or it is rejected
 * when its volume or price is not positive or its account is not logged in; an order at a
 * {@code rest} price of the data file stays
 * open; a cancel of an open order is answered and its cancel pushed;</li>
 * <li>capital and positions come from the fills: the storage of delivery varieties (Au99.99, ...) in
 * 102002, the long and short positions of the other contracts in 102003.</li>
 * </ul>
 * Start it with {@code --port PORT --qport PORT --pport PORT --account ID:PASSWORD [--account ...]
 * [--data FILE]} (the data file is GatewayStub's: {@code cash,AMOUNT} and {@code rest,PRICE} rows), or
 * from a test with {@link #start(int, int, int, Map, String)}; the broker's trade URL is then
 * {@code 127.0.0.1:PORT:QPORT:PPORT}.
 */
public class SgeGatewayStub extends GatewayStub.Dialect {
	private static final Log log = LogFactory.getLog(SgeGatewayStub.class);
	private static final Charset GBK = Charset.forName("GBK");
	/** The same key as trader/DESedeCoder's, whose constant is private to another package. */
	private static final byte[] KEY = "lanlazo-stp-sge-spot-key".getBytes(StandardCharsets.US_ASCII);
	private static final String OK = "HJ0000";
	private static final String BANK_NO = "0001";
	private static final String BRANCH_ID = "B0001";
	private static final String[] KINDS = { "main", "query", "push" };
	/** Pushes wait this long, so that the trader has read the answer on main before the returns. */
	private static final long PUSH_DELAY_MILLIS = 100;

	/** One trader connection on main (its session holds the logged-in accounts), query or push. */
	static class Conn extends GatewayStub.Session {
		private final DataOutputStream out;

		Conn(Socket socket) throws IOException {
			super(socket, "GBK");
			socket.setTcpNoDelay(true);
			out = new DataOutputStream(socket.getOutputStream());
		}

		/** Sends the text as its GBK byte length in 8 digits and the bytes. */
		void write(String text) {
			byte[] b = text.getBytes(GBK);
			synchronized (out) {
				try {
					out.write(String.format("%08d", b.length).getBytes(StandardCharsets.US_ASCII));
					out.write(b);
					out.flush();
				} catch (IOException e) {
					log.warn("send failed: " + e);
				}
			}
		}
	}

	private final Map<String, String> accounts;
	private final GatewayStub gateway;
	/** Push connections by logged-in user. */
	private final Map<String, Conn> pushes = new ConcurrentHashMap<String, Conn>();
	private final ScheduledExecutorService pusher = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "SgeGatewayStub:push");
		t.setDaemon(true);
		return t;
	});
	private int port;
	private int queryPort;
	private int pushPort;

	public SgeGatewayStub(Map<String, String> accounts, List<String[]> data) {
		this.accounts = accounts;
		this.gateway = new GatewayStub(this, accounts, data);
	}

	/**
	 * Starts the gateway on 127.0.0.1 in this JVM (daemon threads); a port 0 takes any free one.
	 * @param accounts account ID to password
	 * @param dataFile GatewayStub's data file, or null
	 */
	public static SgeGatewayStub start(int port, int qport, int pport, Map<String, String> accounts, String dataFile)
			throws IOException {
		SgeGatewayStub stub = new SgeGatewayStub(accounts,
				dataFile == null ? new ArrayList<String[]>() : GatewayStub.readData(dataFile));
		stub.port = stub.listen(port, 0);
		stub.queryPort = stub.listen(qport, 1);
		stub.pushPort = stub.listen(pport, 2);
		return stub;
	}

	public int port() {
		return port;
	}

	public int queryPort() {
		return queryPort;
	}

	public int pushPort() {
		return pushPort;
	}

	/** The trade URL of a broker on this gateway. */
	public String tradeUrl() {
		return "127.0.0.1:" + port + ":" + queryPort + ":" + pushPort;
	}

	/** Binds 127.0.0.1:port and serves main (0), query (1) or push (2) connections; returns the port. */
	private int listen(int port, final int kind) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon("SgeGatewayStub:" + server.getLocalPort(), () -> {
			while (!server.isClosed()) {
				try {
					final Socket socket = server.accept();
					final Conn conn = new Conn(socket);
					daemon("SgeGatewayStub:" + socket.getPort(), () -> read(socket, conn, kind));
				} catch (IOException e) {
					log.warn("accept failed", e);
				}
			}
		});
		log.info("SGE gateway " + KINDS[kind] + " on 127.0.0.1:" + server.getLocalPort());
		return server.getLocalPort();
	}

	private static void daemon(String name, Runnable run) {
		Thread t = new Thread(run, name);
		t.setDaemon(true);
		t.start();
	}

	/** Reads the frames of one connection until it ends. */
	private void read(Socket socket, Conn conn, int kind) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] head = new byte[8];
				in.readFully(head);
				byte[] body = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII).trim())];
				in.readFully(body);
				try {
					if (kind == 2) {
						pushReceived(conn, new String(body, StandardCharsets.UTF_8));
					} else {
						requestReceived(conn, kind, new String(decrypt(body), GBK));
					}
				} catch (Exception e) {
					log.warn("bad message on " + socket.getPort(), e);
				}
			}
		} catch (IOException e) {
			log.info("connection ended: " + e);
		}
	}

	private static byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
		return cipher.doFinal(data);
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/** The texts of an element's children by name; empty for null. */
	private static Map<String, String> texts(Element e) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (e != null) {
			for (Object o : e.elements()) {
				m.put(((Element) o).getName(), ((Element) o).getTextTrim());
			}
		}
		return m;
	}

	/** An answer: a head with the code, serial, user and response, and one record per map. */
	@SafeVarargs
	private static String answer(String code, String serial, String user, String rspCode, String rspMsg,
			Map<String, String>... records) {
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("GBK");
		Element root = doc.addElement("response");
		Element head = root.addElement("head");
		head.addElement("h_exch_code").setText(code);
		head.addElement("h_user_id").setText(user == null ? "" : user);
		head.addElement("h_serial_no").setText(serial == null ? "" : serial);
		head.addElement("h_rsp_code").setText(rspCode);
		head.addElement("h_rsp_msg").setText(rspMsg);
		Element body = root.addElement("body");
		for (Map<String, String> record : records) {
			Element r = body.addElement("record");
			for (Map.Entry<String, String> e : record.entrySet()) {
				r.addElement(e.getKey()).setText(e.getValue());
			}
		}
		return doc.asXML();
	}

	private static Map<String, String> record(Object... keyValues) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
		}
		return m;
	}

	/** One request on main (kind 0) or query (kind 1). */
	private void requestReceived(Conn conn, int kind, String xml) throws Exception {
		Element root = DocumentHelper.parseText(xml).getRootElement();
		Map<String, String> head = texts(root.element("head"));
		Element body = root.element("body");
		Map<String, String> rec = texts(body == null ? null : body.element("record"));
		String code = head.get("h_exch_code");
		String user = head.get("h_user_id");
		String serial = head.get("h_serial_no");
		if ("190201".equals(code)) {
			return;
		}
		log.info(KINDS[kind] + " -> " + xml);
		synchronized (gateway) {
			if (kind == 0 && "208801".equals(code)) {
				conn.write(answer(code, serial, user, OK, "", record("bank_no", BANK_NO)));
			} else if (kind == 0 && "800101".equals(code)) {
				login(conn, code, serial, user, rec.get("user_pwd"));
			} else if (kind == 0 && "400101".equals(code)) {
				order(conn, serial, user, rec);
			} else if (kind == 0 && "406101".equals(code)) {
				GatewayStub.Order o = gateway.cancel(user, serial);
				if (o == null) {
					conn.write(answer(code, serial, user, "HJ3001", "委托不存在或不可撤"));
				} else {
					conn.write(answer(code, serial, user, OK, ""));
					push(o, "OrderCancel", "localOrderNo=" + o.localID + "#remainAmount=" + o.remaining() + "#");
				}
			} else if (kind == 1 && "102001".equals(code)) {
				GatewayStub.Capital c = gateway.capital(user);
				conn.write(answer(code, serial, user, OK, "", record("user_id", user, "curr_can_use", c.available(),
						"curr_can_get", c.available(), "posi_margin", c.usedMargin, "exch_fare", 0.0, "float_surplus", 0.0)));
			} else if (kind == 1 && ("102002".equals(code) || "102003".equals(code))) {
				conn.write(answer(code, serial, user, OK, "", positions(code, user)));
			} else {
				conn.write(answer(code, serial, user, "HJ9998", "不支持的交易码"));
			}
		}
	}

	private void login(Conn conn, String code, String serial, String user, String md5Password) throws Exception {
		String password = accounts.get(user);
		if (password == null) {
			conn.write(answer(code, serial, user, "HJ1001", "用户不存在"));
		} else if (!md5(password).equalsIgnoreCase(md5Password)) {
			conn.write(answer(code, serial, user, "HJ1002", "密码错误"));
		} else {
			gateway.login(conn, user, password);
			conn.write(answer(code, serial, user, OK, "登录成功", record("branch_id", BRANCH_ID)));
		}
	}

	/**
	 * Places an order: the exchange type gives its direction and offset (4011 spot buy, 4012 spot
	 * sell, 4021/4022 forward long/short, 4041/4042 defer open long/short, 4043/4044 defer close
	 * long/short); a spot sell takes from the storage.
	 */
	private void order(Conn conn, String localID, String user, Map<String, String> rec) {
		String type = rec.get("exch_type");
		int direction = "4011".equals(type) || "4021".equals(type) || "4041".equals(type) || "4044".equals(type) ? 1 : -1;
		int ocType = "4012".equals(type) || "4043".equals(type) || "4044".equals(type) ? 4 : 0;
		if (type == null || !type.matches("40(11|12|21|22|41|42|43|44)")) {
			conn.write(answer("400101", localID, user, "HJ9999", "交易类型不能为空"));
			return;
		}
		String[] fields = { rec.get("prod_code"), type, rec.get("entr_price"), rec.get("entr_amount") };
		gateway.place(new GatewayStub.Order(conn, fields, user, localID, fields[0], number(fields[2]),
				(int) number(fields[3]), direction, ocType));
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 102002: storage of the delivery varieties; 102003: long and short of the other contracts. */
	@SuppressWarnings("unchecked")
	private Map<String, String>[] positions(String code, String user) {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		Map<String, GatewayStub.Position[]> others = new LinkedHashMap<String, GatewayStub.Position[]>();
		for (GatewayStub.Position p : gateway.positions(user, "")) {
			SGESpotTradeOrderType variety = SGESpotTradeOrderType.valueOfByName(p.contract);
			if (variety != null && p.direction == 1) {
				if ("102002".equals(code)) {
					records.add(record("variety_id", variety.getId(), "curr_amt", p.vol, "storage_price", p.avgPrice));
				}
			} else {
				GatewayStub.Position[] ls = others.computeIfAbsent(p.contract, k -> new GatewayStub.Position[2]);
				ls[p.direction == 1 ? 0 : 1] = p;
			}
		}
		if ("102003".equals(code)) {
			for (Map.Entry<String, GatewayStub.Position[]> e : others.entrySet()) {
				GatewayStub.Position l = e.getValue()[0];
				GatewayStub.Position s = e.getValue()[1];
				int lv = l == null ? 0 : l.vol;
				int sv = s == null ? 0 : s.vol;
				records.add(record("prod_code", e.getKey(), "long_amt", lv, "short_amt", sv, "day_open_long", lv,
						"day_open_short", sv, "can_use_long", lv, "can_use_short", sv,
						"long_margin", l == null ? 0.0 : l.margin(), "short_margin", s == null ? 0.0 : s.margin(),
						"long_posi_price", l == null ? 0.0 : l.avgPrice, "short_posi_price", s == null ? 0.0 : s.avgPrice));
			}
		}
		return records.toArray(new Map[0]);
	}

	/** A text on push: the heartbeat is answered, a login (user_id, user_pwd) takes the user's returns. */
	private void pushReceived(Conn conn, String text) {
		if (text.startsWith("ConnectTest")) {
			conn.write("ConnectTestSucceed");
			return;
		}
		log.info("push -> " + text.replaceAll("user_pwd=[^#]*", "user_pwd=***"));
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String kv : text.split("#")) {
			String[] a = kv.split("=", 2);
			if (a.length == 2) {
				values.put(a[0], a[1]);
			}
		}
		String user = values.get("user_id");
		String password = user == null ? null : accounts.get(user);
		if (password != null && password.equals(values.get("user_pwd"))) {
			pushes.put(user, conn);
		} else {
			log.warn("push login refused: " + user);
		}
	}

	/**
	 * Pushes a return of the order to its user: ApiName onRecvRtn{Spot|Defer}{kind}, then the values.
	 * The user's push login is looked up when the return goes out, so a push login that comes on its
	 * own connection just after the order still gets it.
	 */
	private void push(GatewayStub.Order order, String kind, String values) {
		final String text = "ApiName=onRecvRtn" + (order.fields[1].startsWith("401") ? "Spot" : "Defer") + kind + "#" + values;
		pusher.schedule(() -> {
			Conn conn = pushes.get(order.accountID);
			if (conn == null) {
				log.warn("no push login of " + order.accountID + ", dropped: " + text);
				return;
			}
			log.info("push <- " + text);
			conn.write(text);
		}, PUSH_DELAY_MILLIS, TimeUnit.MILLISECONDS);
	}

	private static String side(GatewayStub.Order order) {
		return order.direction == 1 ? "b" : "s";
	}

	@Override
	public String charset() {
		return "GBK";
	}

	/** Lines are not this dialect's: its frames are read by {@link #read}. */
	@Override
	public void received(GatewayStub.Session session, String[] f) {
	}

	@Override
	public void accepted(GatewayStub.Order order) {
		((Conn) order.session).write(answer("400101", order.localID, order.accountID, OK, "",
				record("local_order_no", order.localID, "order_no", order.sysID)));
		push(order, "Order", "localOrderNo=" + order.localID + "#orderNo=" + order.sysID + "#buyOrSell=" + side(order)
				+ "#status=o#");
	}

	@Override
	public void filled(GatewayStub.Order order) {
		push(order, "Match", "localOrderNo=" + order.localID + "#matchNo=" + order.dealID + "#instID=" + order.contract
				+ "#buyOrSell=" + side(order) + "#offSetFlag=" + (order.ocType == 0 ? 0 : 1) + "#price=" + order.price
				+ "#volume=" + order.vol + "#orderNo=" + order.sysID + "#");
	}

	@Override
	public void rejected(GatewayStub.Order order, String errorID, String errorMsg) {
		((Conn) order.session).write(answer("400101", order.localID, order.accountID, "HJ2001", errorMsg));
	}

	/**
	 * {@code --port PORT --qport PORT --pport PORT --account ID:PASSWORD [--account ...] [--data FILE]};
	 * runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		int[] ports = new int[3];
		String dataFile = null;
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("--port".equals(args[i])) ports[0] = Integer.parseInt(args[i + 1]);
			else if ("--qport".equals(args[i])) ports[1] = Integer.parseInt(args[i + 1]);
			else if ("--pport".equals(args[i])) ports[2] = Integer.parseInt(args[i + 1]);
			else if ("--data".equals(args[i])) dataFile = args[i + 1];
			else if ("--account".equals(args[i])) {
				String[] a = args[i + 1].split(":", 2);
				accounts.put(a[0], a.length > 1 ? a[1] : "");
			} else throw new IllegalArgumentException("unknown option: " + args[i]);
		}
		if (accounts.isEmpty()) {
			System.err.println("usage: SgeGatewayStub --port PORT --qport PORT --pport PORT --account ID:PASSWORD [--account ...] [--data FILE]");
			System.exit(2);
		}
		SgeGatewayStub stub = start(ports[0], ports[1], ports[2], accounts, dataFile);
		System.out.println("SgeGatewayStub listening, trade URL " + stub.tradeUrl());
		new CountDownLatch(1).await();
	}
}
