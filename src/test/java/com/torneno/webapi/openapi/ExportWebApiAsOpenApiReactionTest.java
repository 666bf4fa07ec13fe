/*
 * Saves two web APIs with known uuids and runs the export reaction over them as designer with the
 * title "Orders". A third web API then serves the result, which is parsed as JSON. The checks are
 * OpenAPI 3.0.x, the title, the server URL suite.baseUri plus /webapi, a GET summary equal to the
 * alias, and a binary octet-stream body for the BINARY POST. The same reaction evaluated as caller
 * gets 400. saveWithUuid is shared by the other OpenAPI tests.
 */
package com.torneno.webapi.openapi;

import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.evaluate;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.host.TestHost.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ExportWebApiAsOpenApiReactionTest {
  @Test
  void exportsWebApisAsOneOpenApiDocument() throws Exception {
    String list = unique("list");
    String upload = unique("upload");
    // Builds a list literal of the two uuids, {"u1", "u2"}.
    String uuids = "{" + text(saveWithUuid(list, "GET", "TEXT")) + ", " + text(saveWithUuid(upload, "POST", "BINARY")) + "}";
    String export = "rx!" + ExportWebApiAsOpenApiReaction.REACTION_KEY + "(" + uuids + ", \"Orders\")";
    // The evaluated result is spliced as text into the document argument of the next web API's
    // expression.
    String document = value("designer", export);

    String spec = unique("spec");
    save("name: " + text(spec) + ", urlAlias: " + text(spec) + ", httpMethod: \"GET\", "
        + "expression: \"type!WebApiResponse(statusCode: 200, document: " + document + ")\"");
    HttpResponse<String> served = call("designer", "GET", "/webapi/" + spec);
    assertEquals(200, served.statusCode());
    JsonNode openApi = new ObjectMapper().readTree(served.body());
    assertTrue(openApi.path("openapi").asText().startsWith("3.0."), served.body());
    assertEquals("Orders", openApi.path("info").path("title").asText());
    assertEquals(System.getProperty("suite.baseUri") + "/webapi", openApi.path("servers").path(0).path("url").asText());
    // The GET summary is the web API name, which saveWithUuid sets to the alias.
    assertEquals(list, openApi.path("paths").path("/" + list).path("get").path("summary").asText());
    assertEquals("binary", openApi.path("paths").path("/" + upload).path("post").path("requestBody").path("content")
        .path("application/octet-stream").path("schema").path("format").asText());

    assertEquals(400, evaluate("caller", export).statusCode());
  }

  static String saveWithUuid(String alias, String method, String bodyType) {
    String uuid = UUID.randomUUID().toString();
    // The description "about " plus the alias is what OpenApiGeneratorTest expects to find.
    save("uuid: " + text(uuid) + ", name: " + text(alias) + ", description: " + text("about " + alias)
        + ", urlAlias: " + text(alias) + ", httpMethod: " + text(method) + ", requestBodyType: " + text(bodyType)
        + ", expression: \"type!WebApiResponse(statusCode: 200)\"");
    return uuid;
  }
}
