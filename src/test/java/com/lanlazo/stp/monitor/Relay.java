package com.lanlazo.stp.monitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TCP relay on 127.0.0.1 between the engine and a stand-in: it can hold back what the stand-in
 * sends by a delay, drop every connection and refuse new ones, and listen again on its port.
 */
final class Relay {
	private final int target;
	private final long delayMillis;
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	private volatile ServerSocket server;
	private volatile boolean dropped;
	private int port;

	/** Relays to 127.0.0.1:target; what comes back is held for delayMillis. */
	Relay(int target, long delayMillis) throws IOException {
		this.target = target;
		this.delayMillis = delayMillis;
		listen(0);
	}

	int port() {
		return port;
	}

	/** Closes every connection and the listening port. */
	void drop() throws IOException {
		dropped = true;
		server.close();
		for (Socket s : sockets) {
			s.close();
		}
		sockets.clear();
	}

	/** Listens again on the same port. */
	void resume() throws IOException {
		listen(port);
	}

	private void listen(int p) throws IOException {
		final ServerSocket ss = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
		server = ss;
		dropped = false;
		port = ss.getLocalPort();
		daemon(() -> {
			while (!ss.isClosed()) {
				try {
					Socket client = ss.accept();
					if (dropped) {
						// accepted while the port was being closed
						client.close();
						return;
					}
					Socket upstream = new Socket(InetAddress.getLoopbackAddress(), target);
					sockets.add(client);
					sockets.add(upstream);
					pipe(client, upstream, 0);
					pipe(upstream, client, delayMillis);
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private void pipe(final Socket from, final Socket to, final long delay) {
		daemon(() -> {
			byte[] buf = new byte[8192];
			try {
				InputStream in = from.getInputStream();
				OutputStream out = to.getOutputStream();
				int n;
				while ((n = in.read(buf)) > 0) {
					Thread.sleep(delay);
					out.write(buf, 0, n);
					out.flush();
				}
			} catch (IOException | InterruptedException e) {
				// the connection is gone
			}
			try {
				from.close();
				to.close();
			} catch (IOException e) {
				// already closed
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "Relay");
		t.setDaemon(true);
		t.start();
	}
}
