// Stand-in for the host platform's web API data collector: writes each web API call's row to the
// web API trace logger, whose level decides whether rows are written.
package com.torneno.common.monitoring;

import org.apache.log4j.Logger;

public class WebApiAggregatedDataCollector {
  public static final String TRACE_LOG_NAME = "com.torneno.webapi.trace";
  /** Set by the host's logging set-up; null until then in the host this stands in for. */
  public static Logger TRACE_LOG = Logger.getLogger(TRACE_LOG_NAME);

  public void recordData(WebApiLoggingData data) {
    TRACE_LOG.info(data.toRow());
  }
}
