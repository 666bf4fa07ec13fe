// Stand-in for the host platform: the example host's own beans, those no imported config holds.
package com.torneno.host;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HostSpringConfig {
  /** The suite base URI of the suite.baseUri setting, read on each call. */
  @Bean
  public SettingsProvider settingsProvider() {
    return () -> ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri();
  }
}
