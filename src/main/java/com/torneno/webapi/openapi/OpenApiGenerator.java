package com.torneno.webapi.openapi;

import com.torneno.webapi.WebApi;
import com.torneno.webapi.WebApi.RequestBodyType;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Locale;

/**
 * Builds one OpenAPI 3.0 document describing a set of web APIs: one path per URL alias, with one
 * operation per web API on it.
 */
public class OpenApiGenerator {

  static final String OPENAPI_VERSION = "3.0.3";
  static final String DOCUMENT_VERSION = "1.0";

  private final OpenApiServersSupplier openApiServersSupplier;
  private final OpenApiComponentsSupplier openApiComponentsSupplier;
  private final WebApiInfoRetriever webApiInfoRetriever;

  public OpenApiGenerator(OpenApiServersSupplier openApiServersSupplier, OpenApiComponentsSupplier openApiComponentsSupplier,
      WebApiInfoRetriever webApiInfoRetriever) {
    this.openApiServersSupplier = openApiServersSupplier;
    this.openApiComponentsSupplier = openApiComponentsSupplier;
    this.webApiInfoRetriever = webApiInfoRetriever;
  }

  /**
   * The web APIs are loaded with the caller's privileges, so one the caller may not see fails the
   * whole document.
   */
  public ObjectNode generate(List<String> webApiUuids, String title) {
    ObjectNode document = JsonNodeFactory.instance.objectNode();
    document.put("openapi", OPENAPI_VERSION);
    document.putObject("info").put("title", title).put("version", DOCUMENT_VERSION);
    document.set("servers", openApiServersSupplier.get());
    ObjectNode paths = document.putObject("paths");
    for (WebApi webApi : webApiInfoRetriever.getWebApis(webApiUuids)) {
      // Web APIs on one alias share its path, one operation per method.
      paths.withObjectProperty("/" + webApi.getUrlAlias()).set(webApi.getHttpMethod().toLowerCase(Locale.ROOT), operation(webApi));
    }
    document.set("components", openApiComponentsSupplier.get());
    // Either security scheme signs a caller in.
    document.putArray("security").add(securityRequirement(OpenApiComponentsSupplier.BASIC_AUTH))
        .add(securityRequirement(OpenApiComponentsSupplier.API_KEY_AUTH));
    return document;
  }

  private ObjectNode operation(WebApi webApi) {
    ObjectNode operation = JsonNodeFactory.instance.objectNode();
    operation.put("summary", webApi.getName());
    if (webApi.getDescription() != null) {
      operation.put("description", webApi.getDescription());
    }
    // A text body needs no description; a document or an upload does.
    if (RequestBodyType.BINARY.name().equals(webApi.getRequestBodyType())) {
      operation.putObject("requestBody").putObject("content").putObject("application/octet-stream").putObject("schema")
          .put("type", "string").put("format", "binary");
    } else if (RequestBodyType.MULTIPART.name().equals(webApi.getRequestBodyType())) {
      operation.putObject("requestBody").putObject("content").putObject("multipart/form-data").putObject("schema")
          .put("type", "object").putObject("additionalProperties").put("type", "string").put("format", "binary");
    }
    operation.putObject("responses").putObject("default").put("description", "The response the web API's expression builds");
    return operation;
  }

  private static ObjectNode securityRequirement(String schemeName) {
    ObjectNode requirement = JsonNodeFactory.instance.objectNode();
    requirement.putArray(schemeName);
    return requirement;
  }
}
