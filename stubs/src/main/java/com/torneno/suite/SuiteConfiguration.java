// Stand-in for the host platform's suite configuration: the base URI of the suite.baseUri setting.
package com.torneno.suite;

import com.torneno.host.HostSettings;

public class SuiteConfiguration {
  public static final String BASE_URI_SETTING = "suite.baseUri";

  public String getBaseUri() {
    return HostSettings.get(BASE_URI_SETTING, "http://localhost:8080/suite");
  }
}
