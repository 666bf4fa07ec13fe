/*
 * Records a product metric whose key is webapi.execution followed by the caller's suffix;
 * .requestResponseLogged gives webapi.execution.requestResponseLogged, so each suffix must include
 * its own leading dot.
 */
package com.torneno.webapi.logging;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;

public class WebApiProductMetricsLogger {
    private static final String WEB_API_PREFIX = "webapi";
    private static final String WEB_API_EXECUTION_PREFIX = WEB_API_PREFIX + ".execution";
    public static final String WEB_API_REQUEST_RESPONSE_LOGGING_SUFFIX = ".requestResponseLogged";

    public void logWebApiExecutionEvent(final String suffix) {
        ProductMetricsAggregatedDataCollector.recordData(WEB_API_EXECUTION_PREFIX + suffix);
    }
}
