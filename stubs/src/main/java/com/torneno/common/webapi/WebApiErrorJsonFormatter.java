// Stand-in for the host platform's JSON web API error body: {"code", "message", "resource"}.
package com.torneno.common.webapi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebApiErrorJsonFormatter implements WebApiErrorFormatter {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  @Override
  public String format(String code, String message, String resource) {
    Map<String, String> body = new LinkedHashMap<>();
    body.put("code", code);
    body.put("message", message);
    body.put("resource", resource);
    try {
      return MAPPER.writeValueAsString(body);
    } catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String getContentType() {
    return "application/json";
  }
}
