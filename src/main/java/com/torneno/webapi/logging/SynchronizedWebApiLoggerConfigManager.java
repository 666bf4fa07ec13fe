/*
 * Switches the log4j trace logger held by WebApiAggregatedDataCollector between INFO and OFF, and
 * changes the level only when it differs from the current one.
 */
package com.torneno.webapi.logging;

import com.torneno.common.monitoring.WebApiAggregatedDataCollector;
import com.torneno.integration.logging.SynchronizedLoggerConfigManager;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizedWebApiLoggerConfigManager implements SynchronizedLoggerConfigManager {

    private static final Logger LOG = LoggerFactory.getLogger(SynchronizedWebApiLoggerConfigManager.class);

    @Override
    public void toggleTraceLogger(boolean value) {
        // True turns trace output on at INFO, and false turns it off with OFF.
        Level levelToSet = value ? Level.INFO : Level.OFF;
        org.apache.log4j.Logger traceLogger = WebApiAggregatedDataCollector.TRACE_LOG;
        if (traceLogger == null) {
            LOG.error("Cannot set web API trace logger level since trace logger is null.");
            return;
        }
        // A logger with no level of its own returns null from getLevel, which never equals
        // levelToSet, so the first call after startup always sets the level.
        if (levelToSet == traceLogger.getLevel()) {
            LOG.trace("Skipped web API trace log level update since its the same as the {}", levelToSet);
        } else {
            traceLogger.setLevel(levelToSet);
            LOG.info("Updated web API trace log level to {}", levelToSet);
        }
    }
}
