/*
 * Keeps a line-based TCP text connection to a peer and reconnects until stopped. start() calls
 * connect(), which retries opening a socket every 10 seconds until it succeeds or stop is set.
 * startReader() then runs run() on a new thread, which hands each received line to the subclass's
 * messageReceived. When the stream ends or fails, run() disconnects and calls start() again, so
 * reconnection continues from the reader thread. send() writes CRLF-terminated lines through the
 * shared writer, and the volatile connect and stop flags coordinate the threads.
 */
package com.lanlazo.stp.socket;

import com.lanlazo.stp.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 与C的连接器
 */
public abstract class SocketConnector implements Connector {
	private static final Log log = LogFactory.getLog(SocketConnector.class);
	/**
	 * Line terminator that send appends; a command already ending with it is sent unchanged.
	 */
	protected static final String CMD_TAILED = "\r\n";
	/** C的ip地址 */
	protected String host;
	/** C的端口号 */
	protected int port;
	/** 连接对象 */
	protected Socket socket;
	/** 阻塞IO */
	protected BufferedReader reader;
	/** 高效IO */
	protected volatile BufferedWriter writer;
	/** 线程是否停止 */
	private volatile boolean stop;
	/** 是否已连接 */
	protected volatile boolean connect;
	/** 断开连接的锁 */
	private final Object disconnectLock = new Object();
	/** 实例名 */
	protected String name = "";
	/** 字符集 */
	protected String charsetName = "UTF-8";
	/** 最大重连次数 */
	protected static final long MAX_CONNECT = Long.MAX_VALUE;
	/** 重连间隔 */
	protected static final long SLEEP_BEFORE_CONNECT = 10000;
	/** 总连接次数 */
	private long connectNum = 0;

	public SocketConnector(String name) {
		this("", 0, name);
	}

	public SocketConnector(String host, int port) {
		this(host, port, "");
	}

	public SocketConnector(String host, int port, String name) {
		this.host = host;
		this.port = port;
		this.name = name;
	}

	public void bind(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public synchronized void connect() {
		while (true) {
			try {
				// Stop is checked on each pass, so a stop() from another thread ends the retry
				// loop after at most one more sleep.
				if (isConnected() || stop) {
					break;
				}
				// Clears a previous connection if one is still marked connected; otherwise it
				// returns at once.
				disconnect();
				connectNum++;
				socket = new Socket(host, port);
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				socket.setReceiveBufferSize(10 * 1024 * 1024);
				// Read back because the platform may grant a different size than the requested 10
				// MB.
				int rbs = socket.getReceiveBufferSize();
				socket.setSoTimeout(0);// 读取永不超时
				writer = createWriter();
				connect = true;
				log.info(this + "启动成功:[ip=" + host + ", port=" + port + "]receiveBufferSize=" + rbs);
				fireConnect(connectNum);
				break;
			} catch (Throwable e) {
				// With MAX_CONNECT at Long.MAX_VALUE, failed attempts keep retrying, sleeping
				// SLEEP_BEFORE_CONNECT (10 s) between them.
				if (connectNum >= MAX_CONNECT) {
					break;
				}
				log.error(this + "启动失败:" + connectNum + "次[ip=" + host + ", port=" + port + "],error=" + e.getMessage());
			}
			try {
				Thread.sleep(SLEEP_BEFORE_CONNECT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hook called after each successful connect with the running attempt count, e.g. 3 when the
	 * third attempt succeeded; empty by default.
	 */
	public void fireConnect(long connectCount) {

	}

	public void fireDisconnect() {

	}

	/**
	 * 是否已连接上C
	 */
	public boolean isConnected() {
		return connect;
	}

	/**
	 * 接受C发来的信息
	 */
	public void run() {
		try {
			reader = createReader();
			String str = "";
			// readLine blocks until a full line arrives; null means the peer closed the stream.
			while ((str = reader.readLine()) != null) {
				try {
					messageReceived(str);
					log.info(str);
				} catch (Throwable e) {
					log.error(this + "处理信息出错:" + str, e);
				}
			}
			log.warn(this + "接收线程结束，msg:" + str);
		} catch (Throwable e) {
			log.warn(this + "接收线程出错", e);
		}
		// Tears down, then reconnects and starts a fresh reader from this thread; start() returns
		// immediately after stop(), letting the thread end.
		disconnect();
		start();
	}

	private BufferedWriter createWriter() throws IOException {
		return new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), charsetName));
	}

	private BufferedReader createReader() throws IOException {
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), charsetName));
	}

	/**
	 * 处理C的消息
	 */
	public abstract void messageReceived(String message);

	public void disconnect() {
		// Check-and-clear under the lock so concurrent callers (reader thread, failed send, stop)
		// close the streams and fire fireDisconnect only once per connection.
		synchronized (disconnectLock) {
			if (!isConnected()) {
				return;
			}
			connect = false;
		}
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (Throwable e) {
			log.warn(e);
		}
		try {
			// The socket goes first: closing it ends a readLine blocked on the reader thread, which
			// holds the lock that reader.close() waits for.
			if (socket != null) {
				socket.close();
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Throwable e) {
			log.warn(e);
		}
		fireDisconnect();
	}

	/**
	 * 启动连接C
	 */
	public void start() {
		if (stop) {
			return;
		}
		log.info(this + "开始启动:[ip=" + host + ", port=" + port + "]");
		connect();
		startReader();
	}

	public void stop() {
		if (stop) {
			return;
		}
		// Set before disconnect so the reader thread's following start() sees it and does not
		// reconnect.
		stop = true;
		log.info("停止:[ip=" + host + ", port=" + port + "]");
		disconnect();
	}

	public void startReader() {
		if (isConnected()) {
			// The thread is named by toString, e.g. "name[host:port]"; nothing starts if connect()
			// ended without connecting.
			new Thread(this, toString()).start();
		}
	}

	/**
	 * 给C发送信息
	 */
	public void send(String cmd) {
		send(cmd, cmd);
	}

	/**
	 * 给C发送信息
	 * 
	 * @param cmd
	 * @param strForDisplay
	 *            日志中显示的信息
	 */
	public void send(String cmd, String strForDisplay) {
		try {
			if (StringUtil.isBlank(cmd)) {
				log.warn("试图发送空串:" + cmd);
				return;
			}
			if (!cmd.endsWith(CMD_TAILED)) {
				cmd += CMD_TAILED;
			}
			writer.write(cmd);
			writer.flush();
			log.info(this + "，ToC:" + strForDisplay);
		} catch (Throwable e) {
			log.warn(this + "数据发送失败:" + strForDisplay, e);
			// Closing the socket makes the reader thread's readLine fail, after which its run()
			// reconnects; the caller still gets a RuntimeException.
			disconnect();
			throw new RuntimeException(e);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	public String getCharsetName() {
		return this.charsetName;
	}

	public String toString() {
		return name + "[" + host + ":" + port + "]";
	}

	public BufferedReader getReader() {
		return reader;
	}

	public BufferedWriter getWriter() {
		return writer;
	}

}
