package com.torneno.webapi.openapi;

import com.torneno.webapi.WebApiUrlConstructor;
import com.torneno.webapi.mtls.WebApiSuiteUrlGenerator;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.function.Supplier;

/**
 * The document's servers: the one web API base URL, which carries the mTLS port when mTLS calls
 * are served on the alternate port. It is read again for each document.
 */
public class OpenApiServersSupplier implements Supplier<ArrayNode> {

  private final WebApiSuiteUrlGenerator webApiSuiteUrlGenerator;

  public OpenApiServersSupplier(WebApiSuiteUrlGenerator webApiSuiteUrlGenerator) {
    this.webApiSuiteUrlGenerator = webApiSuiteUrlGenerator;
  }

  @Override
  public ArrayNode get() {
    ArrayNode servers = JsonNodeFactory.instance.arrayNode();
    servers.addObject().put("url", webApiSuiteUrlGenerator.getWebApiSuiteUrl() + WebApiUrlConstructor.WEBAPI_SERVLET_URL);
    return servers;
  }
}
