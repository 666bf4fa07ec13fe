// Stand-in for the host platform's formatter of web API error bodies.
package com.torneno.common.webapi;

public interface WebApiErrorFormatter {
  String format(String code, String message, String resource);

  String getContentType();
}
