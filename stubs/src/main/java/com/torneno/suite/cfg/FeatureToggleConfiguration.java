// Stand-in for the host platform's toggle-backed configuration.
package com.torneno.suite.cfg;

import com.torneno.features.FeatureToggleClient;

public class FeatureToggleConfiguration {
  public static final String EPEX_RUNTIME_KEY = "ae.epex-runtime";

  private final FeatureToggleClient featureToggleClient;

  public FeatureToggleConfiguration(FeatureToggleClient featureToggleClient) {
    this.featureToggleClient = featureToggleClient;
  }

  public boolean isEPExRuntimeEnabled() {
    return featureToggleClient.isFeatureEnabled(EPEX_RUNTIME_KEY);
  }
}
