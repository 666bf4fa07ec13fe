package com.torneno.webapi.openapi;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.Supplier;

/**
 * The document's components: the two ways a caller signs in that the web API servlet tells apart,
 * HTTP basic authentication and the API key header.
 */
public class OpenApiComponentsSupplier implements Supplier<ObjectNode> {

  static final String BASIC_AUTH = "basicAuth";
  static final String API_KEY_AUTH = "apiKeyAuth";
  static final String API_KEY_HEADER = "Appian-API-Key";

  @Override
  public ObjectNode get() {
    ObjectNode components = JsonNodeFactory.instance.objectNode();
    ObjectNode securitySchemes = components.putObject("securitySchemes");
    securitySchemes.putObject(BASIC_AUTH).put("type", "http").put("scheme", "basic");
    securitySchemes.putObject(API_KEY_AUTH).put("type", "apiKey").put("in", "header").put("name", API_KEY_HEADER);
    return components;
  }
}
