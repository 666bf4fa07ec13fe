/*
 * Checks how the mTLS feature toggle and three custom properties combine. Each table row sets
 * these four system properties and then compares three configuration answers.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.webapi.mtls.MtlsForWebApiCommons;
import com.torneno.webapi.mtls.MtlsForWebApiConfiguration;

import org.junit.jupiter.api.Test;

class MtlsForWebApiConfigurationSpringConfigTest {
  @Test
  void combinesTheToggleTheCustomPropertiesAndTheAdminSetting() {
    String namespace = MtlsForWebApiCommons.CONFIG_NAMESPACE + ".";
    String[] keys = {"featureToggle." + MtlsForWebApiCommons.MTLS_FOR_WEBAPI_FT, namespace + "allowed",
        namespace + "alternatePort", namespace + "enabled"};
    // toggle, allowed, alternatePort, enabled -> canEnable(), isEnabled(), shouldUseAlternateHttpsPort()
    String[] rows = {"1111 111", "0111 000", "1011 000", "1110 100", "1101 110"};
    MtlsForWebApiCustomPropertiesConfiguration customProperties = bean(MtlsForWebApiCustomPropertiesConfiguration.class);
    MtlsForWebApiConfiguration configuration = bean(MtlsForWebApiConfiguration.class);
    try {
      for (String row : rows) {
        for (int i = 0; i < keys.length; i++) {
          System.setProperty(keys[i], String.valueOf(row.charAt(i) == '1'));
        }
        // substring(5) skips the space, leaving the three expected bits.
        assertEquals(row.substring(5), (customProperties.canEnable() ? "1" : "0") + (configuration.isEnabled() ? "1" : "0")
            + (configuration.shouldUseAlternateHttpsPort() ? "1" : "0"), row);
      }
    } finally {
      // The properties are cleared even on failure, so later tests on the shared host never see
      // them.
      for (String key : keys) {
        System.clearProperty(key);
      }
    }
  }
}
