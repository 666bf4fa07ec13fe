package com.torneno.webapi;

import com.torneno.features.FeatureToggleClient;
import com.torneno.host.HostSettings;
import com.torneno.webapi.mtls.MtlsForWebApiCommons;
import com.torneno.webapi.mtls.MtlsForWebApiConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The mTLS configuration beans: the deployment's custom properties, and on top of them the admin
 * setting that turns mTLS on for web API calls.
 */
@Configuration
public class MtlsForWebApiConfigurationSpringConfig {
  static final String ENABLED_KEY = MtlsForWebApiCommons.CONFIG_NAMESPACE + ".enabled";

  @Bean
  public MtlsForWebApiCustomPropertiesConfiguration mtlsForWebApiCustomPropertiesConfiguration(FeatureToggleClient featureToggleClient) {
    return new MtlsForWebApiCustomPropertiesConfiguration(featureToggleClient);
  }

  /**
   * mTLS is on when it can be enabled and the admin setting turns it on; the alternate port is used
   * only while it is on.
   */
  @Bean
  public MtlsForWebApiConfiguration mtlsForWebApiConfiguration(MtlsForWebApiCustomPropertiesConfiguration customProperties) {
    return new MtlsForWebApiConfiguration() {
      @Override
      public boolean isEnabled() {
        return customProperties.canEnable() && HostSettings.getBoolean(ENABLED_KEY, false);
      }

      @Override
      public boolean shouldUseAlternateHttpsPort() {
        return isEnabled() && customProperties.isAlternatePortUsed();
      }
    };
  }
}
