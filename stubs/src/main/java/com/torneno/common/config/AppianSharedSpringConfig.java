// Stand-in for the host platform's shared beans: the design-error log and the admin settings of
// web API logging.
package com.torneno.common.config;

import com.torneno.common.monitoring.DesignErrorLogger;
import com.torneno.suite.cfg.WebApiLoggingConfigurationData;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianSharedSpringConfig {
  @Bean
  public DesignErrorLogger designErrorLogger() {
    return new DesignErrorLogger();
  }

  @Bean
  public WebApiLoggingConfigurationData webApiLoggingConfigurationData() {
    return new WebApiLoggingConfigurationData();
  }
}
