// Stand-in for the host platform's admin settings of web API logging, read again on every call:
// admin.webApiLoggingType (NONE or a logging type) and admin.webApiTraceLogging.
package com.torneno.suite.cfg;

import com.torneno.host.HostSettings;
import com.torneno.integration.logging.HttpRequestResponseLoggingType;

import java.util.Locale;

public class WebApiLoggingConfigurationData {
  public static final String LOGGING_TYPE_SETTING = "admin.webApiLoggingType";
  public static final String TRACE_LOGGING_SETTING = "admin.webApiTraceLogging";

  public HttpRequestResponseLoggingType getWebApiLoggingType() {
    return HttpRequestResponseLoggingType.valueOf(
        HostSettings.get(LOGGING_TYPE_SETTING, "NONE").toUpperCase(Locale.ROOT));
  }

  public boolean isWebApiTraceLoggingEnabled() {
    return HostSettings.getBoolean(TRACE_LOGGING_SETTING, false);
  }
}
