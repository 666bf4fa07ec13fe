/*
 * Runs the trace log level synchronizer once when the Spring context is refreshed, so the level is
 * set at startup rather than waiting for WebApiLogLevelSyncRunnable.
 */
package com.torneno.webapi.logging;

import com.torneno.common.spring.AbstractSpringContextListener;
import com.torneno.integration.logging.LogLevelSynchronizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

public class WebApiLoggingInitializer extends AbstractSpringContextListener {

    private static final Logger LOG = LoggerFactory.getLogger(WebApiLoggingInitializer.class);
    private final LogLevelSynchronizer webApiLogLevelSynchronizer;

    public WebApiLoggingInitializer(LogLevelSynchronizer webApiLogLevelSynchronizer) {
        this.webApiLogLevelSynchronizer = webApiLogLevelSynchronizer;
    }

    @Override
    protected void onStart(ContextRefreshedEvent event, boolean runningInAppServer) {
        LOG.debug("Preparing to set web API trace log level on start-up");
        // Exceptions from execute are not caught here, unlike in WebApiLogLevelSyncRunnable.run,
        // so a failure propagates to whatever invoked onStart.
        webApiLogLevelSynchronizer.execute();
        LOG.debug("Finishing web API trace log level initializer");
    }

    @Override
    protected void onStop(ContextClosedEvent event) {
        // no resources to destroy
    }
}
