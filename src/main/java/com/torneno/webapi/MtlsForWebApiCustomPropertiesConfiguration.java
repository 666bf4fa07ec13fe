package com.torneno.webapi;

import com.torneno.features.FeatureToggleClient;
import com.torneno.host.HostSettings;
import com.torneno.webapi.mtls.MtlsForWebApiCommons;

/**
 * The deployment's custom properties for mTLS on web API calls, under
 * {@link MtlsForWebApiCommons#CONFIG_NAMESPACE} in the host's settings. They are read on every
 * call, so a changed setting takes effect without a restart.
 */
public class MtlsForWebApiCustomPropertiesConfiguration {
  static final String ALLOWED_KEY = MtlsForWebApiCommons.CONFIG_NAMESPACE + ".allowed";
  static final String ALTERNATE_PORT_KEY = MtlsForWebApiCommons.CONFIG_NAMESPACE + ".alternatePort";

  private final FeatureToggleClient featureToggleClient;

  public MtlsForWebApiCustomPropertiesConfiguration(FeatureToggleClient featureToggleClient) {
    this.featureToggleClient = featureToggleClient;
  }

  /**
   * Whether an administrator may turn mTLS on: the feature toggle is on and this deployment may use
   * mTLS.
   */
  public boolean canEnable() {
    return featureToggleClient.isFeatureEnabled(MtlsForWebApiCommons.MTLS_FOR_WEBAPI_FT)
        && HostSettings.getBoolean(ALLOWED_KEY, false);
  }

  /**
   * Whether this deployment serves mTLS calls on the alternate port, {@link MtlsForWebApiCommons#MTLS_PORT}.
   */
  public boolean isAlternatePortUsed() {
    return HostSettings.getBoolean(ALTERNATE_PORT_KEY, false);
  }
}
