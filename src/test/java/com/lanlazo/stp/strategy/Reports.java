package com.lanlazo.stp.strategy;

import static org.junit.Assert.fail;

import com.lanlazo.stp.biz.ReportBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The report lines of a test: a thread takes them from ReportBuffer as they come.
 */
final class Reports {
	private static final List<String> LINES = new CopyOnWriteArrayList<String>();

	static {
		Thread taker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						LINES.add(ReportBuffer.take().getMsg());
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "Reports");
		taker.setDaemon(true);
		taker.start();
	}

	private Reports() {
	}

	/** Waits up to 5 s for a line that starts with the prefix, and returns the first one. */
	static String await(String prefix) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (String line : LINES) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			Thread.sleep(10);
		}
		fail("no report line " + prefix + " in " + LINES);
		return null;
	}

	/** The lines taken so far that start with the prefix. */
	static List<String> all(String prefix) {
		List<String> lines = new ArrayList<String>();
		for (String line : LINES) {
			if (line.startsWith(prefix)) {
				lines.add(line);
			}
		}
		return lines;
	}
}
