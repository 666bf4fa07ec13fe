/*
 * Spring configuration that wires the trace-logging chain: a SynchronizedWebApiLoggerConfigManager
 * bean feeds a WebApiLogLevelSynchronizer bean, and the scheduled WebApiLogLevelSyncRunnable and
 * the startup WebApiLoggingInitializer both receive that same synchronizer as a parameter. The
 * synchronizer's other dependencies come from the autowired fields, and
 * WebApiFeatureToggleSpringConfig is imported along with this configuration.
 */
package com.torneno.webapi.logging;

import com.torneno.features.FeatureToggleClient;
import com.torneno.integration.logging.LogLevelSynchronizer;
import com.torneno.integration.logging.SynchronizedLoggerConfigManager;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.suite.cfg.WebApiLoggingConfigurationData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        WebApiFeatureToggleSpringConfig.class
})
public class WebApiLoggingSpringConfig {

    @Autowired
    FeatureToggleClient featureToggleClient;

    @Autowired
    WebApiLoggingConfigurationData webApiLoggingConfigurationData;

    @Autowired
    SpringSecurityContext springSecurityContext;

    @Bean
    SynchronizedLoggerConfigManager synchronizedWebApiLoggerConfigManager() {
        return new SynchronizedWebApiLoggerConfigManager();
    }

    // The manager is taken as a method parameter, so Spring passes the bean defined above; the
    // synchronizer is exposed as LogLevelSynchronizer, the type the runnable and initializer ask
    // for.
    @Bean
    LogLevelSynchronizer webApiLogLevelSynchronizer(SynchronizedLoggerConfigManager synchronizedWebApiLoggerConfigManager) {
        return new WebApiLogLevelSynchronizer(
                webApiLoggingConfigurationData,
                synchronizedWebApiLoggerConfigManager,
                springSecurityContext,
                featureToggleClient
        );
    }

    @Bean
    public WebApiLogLevelSyncRunnable webApiLogLevelSyncRunnable(LogLevelSynchronizer webApiLogLevelSynchronizer,
                                                                 FeatureToggleClient featureToggleClient) {
        return new WebApiLogLevelSyncRunnable(webApiLogLevelSynchronizer, featureToggleClient);
    }

    @Bean
    public WebApiLoggingInitializer webApiLoggingInitializer(LogLevelSynchronizer webApiLogLevelSynchronizer) {
        return new WebApiLoggingInitializer(webApiLogLevelSynchronizer);
    }
}
