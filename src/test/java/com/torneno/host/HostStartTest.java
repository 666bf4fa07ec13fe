/*
 * Checks end to end that a web API saved through the shared test host is served over HTTP. Missing
 * aliases and calls without a sign-in are refused.
 */
package com.torneno.host;

import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class HostStartTest {
  @Test
  void savesAndServesAFirstWebApi() {
    String alias = unique("hello");
    // The expression echoes the name query parameter, so ?name=Ada must answer 200 with body Ada.
    String id = save("name: " + TestHost.text(alias) + ", urlAlias: " + TestHost.text(alias) + ", httpMethod: \"GET\", "
        + "expression: \"type!WebApiResponse(statusCode: 200, body: http!request.queryParameters.name)\"");
    assertEquals(true, id.matches("\\d+"), id);

    HttpResponse<String> ada = call("designer", "GET", "/webapi/" + alias + "?name=Ada");
    assertEquals(200, ada.statusCode());
    assertEquals("Ada", ada.body());
    assertEquals("Bob", call("designer", "GET", "/webapi/" + alias + "?name=Bob").body());

    // An alias that was never saved answers 404 with this fixed body.
    HttpResponse<String> missing = call("designer", "GET", "/webapi/" + unique("nothing"));
    assertEquals(404, missing.statusCode());
    assertEquals("404 - Not Found", missing.body());
    // A null user sends no Authorization header, which gives 401 even for an existing alias.
    assertEquals(401, call(null, "GET", "/webapi/" + alias).statusCode());
  }
}
