/*
 * Runs the trace log level synchronizer as a recurring task, giving its scheduling base class a
 * fixed delay of 10,000 ms and running only while the web API trace-logging feature toggle is
 * enabled.
 */
package com.torneno.webapi.logging;

import com.torneno.features.FeatureToggleClient;
import com.torneno.integration.logging.LogLevelSynchronizer;
import com.torneno.object.schedule.FixedDelayTriggerBasedRunnable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebApiLogLevelSyncRunnable extends FixedDelayTriggerBasedRunnable {
    private static final Logger LOG = LoggerFactory.getLogger(WebApiLogLevelSyncRunnable.class);
    public static final String KEY = "web-api-trace-log-level-sync";
    /**
     * Ten seconds converted to milliseconds, which is 10,000, and cast to int because
     * getFixedDelay returns an int.
     */
    private static final int DEFAULT_DELAY = (int) TimeUnit.SECONDS.toMillis(10);

    private final LogLevelSynchronizer webApiLogLevelSynchronizer;
    private final FeatureToggleClient featureToggleClient;

    public WebApiLogLevelSyncRunnable(LogLevelSynchronizer webApiLogLevelSynchronizer,
                                      FeatureToggleClient featureToggleClient) {
        this.webApiLogLevelSynchronizer = webApiLogLevelSynchronizer;
        this.featureToggleClient = featureToggleClient;
    }

    @Override
    protected int getFixedDelay() {
        return DEFAULT_DELAY;
    }

    @Override
    public void run() {
        LOG.debug("Executing web API trace log level sync ...");
        // Catching Throwable means a failed sync does not propagate out of run; the error is
        // logged, and the completion message is written in either case.
        try {
            webApiLogLevelSynchronizer.execute();
        } catch (Throwable e) {
            LOG.error("Error executing web API trace log level sync.", e);
        }
        LOG.debug("Web API trace log level sync completed.");
    }

    @Override
    public boolean shouldRun() {
        // WebApiLogLevelSynchronizer checks the same toggle key again inside execute, so turning
        // the toggle off makes shouldRun false and also makes execute a no-op.
        return featureToggleClient.isFeatureEnabled("ae.data-integrations.webapi-trace-logging");
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
