// Stand-in for the host platform's lookup of the collector of a kind of aggregated data.
package com.torneno.common.monitoring;

public final class AggregatedDataCollectorProvider {
  private static final WebApiAggregatedDataCollector WEB_API = new WebApiAggregatedDataCollector();

  private AggregatedDataCollectorProvider() {
  }

  public static WebApiAggregatedDataCollector getAggregatedDataCollector(AggregatedDataCollectorType type) {
    switch (type) {
      case WEB_API:
        return WEB_API;
      default:
        throw new IllegalArgumentException("No collector for " + type);
    }
  }
}
