// Stand-in for the host platform's product metrics: counts each key it is given and sums its values.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public final class ProductMetricsAggregatedDataCollector {
  private static final Logger LOG = Logger.getLogger(ProductMetricsAggregatedDataCollector.class);
  private static final Map<String, Long> COUNTS = new ConcurrentHashMap<>();
  private static final Map<String, Long> TOTALS = new ConcurrentHashMap<>();

  private ProductMetricsAggregatedDataCollector() {
  }

  public static void recordData(String key) {
    recordData(key, 1);
  }

  public static void recordData(String key, long value) {
    COUNTS.merge(key, 1L, Long::sum);
    TOTALS.merge(key, value, Long::sum);
    LOG.debug("metric " + key + " " + value);
  }

  /** How many times the key was recorded. */
  public static long getCount(String key) {
    return COUNTS.getOrDefault(key, 0L);
  }

  /** The sum of the values recorded for the key (1 for each recordData(key)). */
  public static long getTotal(String key) {
    return TOTALS.getOrDefault(key, 0L);
  }
}
