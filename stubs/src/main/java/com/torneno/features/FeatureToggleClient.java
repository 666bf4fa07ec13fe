// Stand-in for the host platform's feature toggles: a definition's default, overridden by the
// featureToggle.<key> setting (read on every call); a key with neither is off.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.host.HostSettings;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureToggleClient {
  public static final String SETTING_PREFIX = "featureToggle.";

  private final Map<String, Boolean> defaults = new ConcurrentHashMap<>();

  public FeatureToggleClient(Collection<FeatureToggleDefinition> definitions) {
    definitions.forEach(d -> defaults.put(d.getKey(), d.getDefaultValue()));
  }

  public boolean isFeatureEnabled(String key) {
    String setting = HostSettings.get(SETTING_PREFIX + key, "");
    return setting.isEmpty() ? defaults.getOrDefault(key, false) : Boolean.parseBoolean(setting);
  }
}
