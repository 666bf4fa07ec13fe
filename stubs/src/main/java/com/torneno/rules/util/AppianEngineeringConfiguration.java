// Stand-in for the host platform's engineering settings (setting eng.systemAppsEditingEnabled, default false).
package com.torneno.rules.util;

import com.torneno.host.HostSettings;

public final class AppianEngineeringConfiguration {
  private AppianEngineeringConfiguration() {
  }

  public static boolean isSystemAppsEditingEnabled() {
    return HostSettings.getBoolean("eng.systemAppsEditingEnabled", false);
  }
}
