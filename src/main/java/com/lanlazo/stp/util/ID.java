/*
 * Numbers from two separate process-wide AtomicLong counters: next gives "1", "2" and so on;
 * nextRequestId gives prefix-rid-N.
 */
package com.lanlazo.stp.util;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
  private static final AtomicLong ID_SEED = new AtomicLong();
  private static final AtomicLong REQUEST_ID_SEED = new AtomicLong();

  public static String next() {
    return "" + ID_SEED.incrementAndGet();
  }

  public static String nextRequestId(String prefix) {
    return prefix + "-rid-" + REQUEST_ID_SEED.incrementAndGet();
  }
}
