/*
 * Wraps one static scheduled thread pool shared by all callers. The overloads only fill in a
 * millisecond unit or a zero delay before delegating to it.
 */
package com.lanlazo.stp.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** 中心定时器任务调度器，用于所有定时任务 */
public class Scheduler {

	/** 高级定时器，用于调度定时器 */
	private final static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 4);

	public static ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		return scheduler.schedule(command, delay, unit);
	}

	public static ScheduledFuture<?> schedule(Runnable command, long delayMillis) {
		return schedule(command, delayMillis, TimeUnit.MILLISECONDS);
	}

	public static ScheduledFuture<?> schedule(Runnable command) {
		return schedule(command, 0l);
	}

	/**
	 * The period counts from the end of one run to the start of the next, so a slow task stretches
	 * the interval. A run that throws stops all later runs of that task.
	 */
	public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long period, TimeUnit unit) {
		return scheduler.scheduleWithFixedDelay(command, initialDelay, period, unit);
	}

	public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelayMillis, long periodMillis) {
		return scheduler.scheduleWithFixedDelay(command, initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
	}

	public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long periodMillis) {
		return scheduleWithFixedDelay(command, 0, periodMillis);
	}

}
