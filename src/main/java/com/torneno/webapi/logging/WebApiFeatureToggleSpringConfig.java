/*
 * Declares the Web API logging feature toggles as Spring beans: one for trace logging and one for
 * request and response logging.
 */
package com.torneno.webapi.logging;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebApiFeatureToggleSpringConfig {

    @Bean
    FeatureToggleDefinition webApiTraceLoggingEnabled() {
        // Key must match the string checked in WebApiLogLevelSyncRunnable and
        // WebApiLogLevelSynchronizer.
        return new FeatureToggleDefinition("ae.data-integrations.webapi-trace-logging", true);
    }

    @Bean
    FeatureToggleDefinition webApiRequestResponseLoggingEnabled() {
        // Reuses the filter's constant so this definition and WebApiLogbookFilter's first toggle
        // check always share one key.
        return new FeatureToggleDefinition(WebApiLogbookFilter.WEB_API_REQ_RES_FEATURE_TOGGLE_KEY, true);
    }
}
