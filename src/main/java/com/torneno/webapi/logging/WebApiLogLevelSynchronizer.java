/*
 * Pushes the stored trace-logging setting into the logger manager. It is called once at startup by
 * WebApiLoggingInitializer and repeatedly by WebApiLogLevelSyncRunnable, and
 * WebApiLoggingSpringConfig gives both of them this same instance.
 */
package com.torneno.webapi.logging;

import com.torneno.features.FeatureToggleClient;
import com.torneno.integration.logging.LogLevelSynchronizer;
import com.torneno.integration.logging.SynchronizedLoggerConfigManager;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.suite.cfg.WebApiLoggingConfigurationData;

/**
 * Synchronizes the Web API (Inbound) trace logger level with the configured trace logging setting,
 * read as admin through {@code WebApiLoggingConfigurationData}.
 * <p>
 * Only runs when the respective feature toggle is enabled.
 */
public class WebApiLogLevelSynchronizer implements LogLevelSynchronizer {

    private final WebApiLoggingConfigurationData webApiLoggingConfigurationData;
    private final SynchronizedLoggerConfigManager synchronizedWebApiLoggerConfigManager;
    private final FeatureToggleClient featureToggleClient;
    private final SpringSecurityContext springSecurityContext;

    public WebApiLogLevelSynchronizer(WebApiLoggingConfigurationData webApiLoggingConfigurationData,
        SynchronizedLoggerConfigManager synchronizedWebApiLoggerConfigManager,
        SpringSecurityContext springSecurityContext,
        FeatureToggleClient featureToggleClient) {
        this.webApiLoggingConfigurationData = webApiLoggingConfigurationData;
        this.synchronizedWebApiLoggerConfigManager = synchronizedWebApiLoggerConfigManager;
        this.springSecurityContext = springSecurityContext;
        this.featureToggleClient = featureToggleClient;
    }

    @Override
    public void execute() {
        // The toggle is checked on every call; while it is off, the logger level is left as it is,
        // neither enabled nor disabled.
        if (featureToggleClient.isFeatureEnabled("ae.data-integrations.webapi-trace-logging")) {
            // The setting is read inside runAsAdmin, and the boolean returned by the lambda
            // becomes enableTraceLogger; the callers shown are the startup and scheduler paths,
            // not request threads.
            boolean enableTraceLogger = springSecurityContext.runAsAdmin(
                () -> webApiLoggingConfigurationData.isWebApiTraceLoggingEnabled()
            );
            // With the manager wired in WebApiLoggingSpringConfig, true sets the trace logger to
            // INFO and false sets it to OFF, and no update is made if the level already matches.
            synchronizedWebApiLoggerConfigManager.toggleTraceLogger(enableTraceLogger);
        }
    }
}
