// Stand-in for the host platform's kinds of aggregated data.
package com.torneno.common.monitoring;

public enum AggregatedDataCollectorType {
  WEB_API
}
