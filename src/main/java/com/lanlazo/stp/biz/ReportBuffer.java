/*
 * Collects report entries in one process-wide unbounded queue: any thread may add, and take blocks
 * until an entry arrives, handing entries out in insertion order.
 */
package com.lanlazo.stp.biz;

import java.util.concurrent.LinkedBlockingQueue;

public class ReportBuffer {

	private final static LinkedBlockingQueue<ReportEntity> reports = new LinkedBlockingQueue<ReportEntity>();

	public static void add(String msg) {
		reports.add(new ReportEntity(msg));
	}

	public static void add(String msg, String[] extraArgs) {
		reports.add(new ReportEntity(msg, extraArgs));
	}

	public static void add(ReportEntity obj) {
		if (obj == null) {
			// A null entity is dropped without being queued.
			return;
		}
		reports.add(obj);
	}

	public static ReportEntity take() throws InterruptedException {
		return reports.take();
	}
}
