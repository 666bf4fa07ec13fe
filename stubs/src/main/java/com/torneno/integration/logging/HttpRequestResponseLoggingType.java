// Stand-in for the host platform's admin choice of web API request/response logging.
package com.torneno.integration.logging;

public enum HttpRequestResponseLoggingType {
  NONE,
  ALL
}
