// Stand-in for the host platform's application service: an application's objects are the uuids
// its application.<uuid> setting lists.
package com.torneno.suiteapi.applications;

import com.torneno.host.HostSettings;

import java.util.List;

public class ApplicationService {
  public static final String SETTING_PREFIX = "application.";

  /** The uuids of the application's objects; an application with no setting does not exist. */
  public List<String> getObjectUuids(String applicationUuid) {
    if (applicationUuid == null || HostSettings.get(SETTING_PREFIX + applicationUuid) == null) {
      throw new IllegalArgumentException("No application with uuid " + applicationUuid);
    }
    return HostSettings.getList(SETTING_PREFIX + applicationUuid);
  }
}
