/*
 * Calls saved web APIs over HTTP and checks how requests reach the expression and how results
 * become responses. saveApi stores a web API by alias and method, and tests then call /webapi/
 * plus the alias, sometimes with extra path segments. The cases cover request serialization, HEAD
 * and OPTIONS, visibility by role, system web APIs, bad results and reactions.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.monitoring.DesignErrorLogger;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class WebApiServletTest {
  /**
   * The extra fields are appended as they are, so a non-empty value must start with a comma.
   */
  static String saveApi(String alias, String method, String expression, String more) {
    return save("name: " + text(alias) + ", urlAlias: " + text(alias) + ", httpMethod: " + text(method)
        + ", expression: " + text(expression) + more);
  }

  /**
   * First value of the named header, or null when it is absent.
   */
  private static String header(HttpResponse<String> response, String name) {
    return response.headers().firstValue(name).orElse(null);
  }

  @Test
  void servesARequestThroughItsWebApi() {
    String path = "/webapi/" + unique("echo");
    // Dropping the eight characters of "/webapi/" leaves the alias.
    saveApi(path.substring(8), "GET", "type!WebApiResponse(statusCode: 201, headers: {type!HttpHeader(name: \"X-Seen\", "
        + "value: http!request.queryParameters.q)}, body: http!request)", "");
    // Extra path segments and a query string, no body, and headers the request view should or
    // should not show.
    HttpResponse<String> get = call("designer", "GET", path + "/a/b?q=1", null, "Accept", "text/plain", "Cookie", "k=v");
    assertEquals(201, get.statusCode());
    assertEquals("1", header(get, "X-Seen"));
    String body = get.body();
    // The serialized request gives the full URL, the segments after the alias, the query
    // parameters and the headers, including Accept.
    assertTrue(body.matches("\\{\"url\":\"http://127.0.0.1:\\d+/suite" + path + "/a/b\\?q=1\",\"pathSegments\":"
        + "\\[\"a\",\"b\"],\"queryParameters\":\\{\"q\":\"1\"},\"headers\":\\{.*\"Accept\":\"text/plain\".*"), body);
    // Cookie and Authorization never reach the expression, and a GET without form content has no
    // formData.
    assertFalse(body.contains("Cookie") || body.contains("Authorization") || body.contains("formData"), body);

    HttpResponse<String> head = call("designer", "HEAD", path + "/a/b?q=1");
    // HEAD keeps the status and header but drops the body, giving "2011".
    assertEquals(201 + "1", head.statusCode() + header(head, "X-Seen") + head.body());
    // No PUT web API exists for the alias, so PUT is not found.
    assertEquals(404, call("designer", "PUT", path).statusCode());
  }

  @Test
  void postsFormDataAndAnswersOptions() {
    String alias = unique("form");
    saveApi(alias, "GET", "type!WebApiResponse(body: \"g\")", "");
    // The same alias holds two web APIs, told apart by method.
    saveApi(alias, "POST", "type!WebApiResponse(body: http!request)", "");
    String form = call("designer", "POST", "/webapi/" + alias, "a=1&b=x%20y".getBytes(),
        "Content-Type", "application/x-www-form-urlencoded").body();
    // A form-encoded body is decoded into formData, %20 becoming a space, while the raw body is
    // kept as sent.
    assertTrue(form.contains("\"formData\":{\"a\":\"1\",\"b\":\"x y\"},\"body\":\"a=1&b=x%20y\""), form);
    String json = call("designer", "POST", "/webapi/" + alias, "{}".getBytes(), "Content-Type", "application/json").body();
    // A JSON body gets no formData.
    assertFalse(json.contains("formData"), json);

    HttpResponse<String> options = call("designer", "OPTIONS", "/webapi/" + alias);
    // Allow lists the methods saved for the alias, then OPTIONS.
    assertEquals(200 + "GET, POST, OPTIONS", options.statusCode() + header(options, "Allow"));
    // An alias with no web API answers OPTIONS with 404.
    assertEquals(404, call("designer", "OPTIONS", "/webapi/" + unique("none")).statusCode());
  }

  @Test
  void hidesWebApisFromUsersWithoutARoleAndServesSystemOnesInternally() {
    String alias = unique("own");
    saveApi(alias, "GET", "type!WebApiResponse(body: \"mine\")", "");
    // caller has no role on this web API, and it stays hidden as 404.
    assertEquals(404, call("caller", "GET", "/webapi/" + alias).statusCode());
    assertEquals("mine", call("Administrator", "GET", "/webapi/" + alias).body());

    String system = unique("sys");
    saveApi(system, "GET", "type!WebApiResponse(body: \"sys\")", ", system: true");
    // A system web API is reached through the internal path even by caller.
    assertEquals("sys", call("caller", "GET", "/internal/webapi/" + system).body());
    // On the public path a system web API is not found, even for Administrator.
    assertEquals(404, call("Administrator", "GET", "/webapi/" + system).statusCode());
  }

  @Test
  void badResultsGive500AndADesignError() {
    // Plain text results, a forbidden header in any case, an unparsable expression, and body with
    // document together.
    String[] expressions = {"\"\"", "\"text\"", "type!WebApiResponse(headers: {type!HttpHeader(name: \"set-COOKIE\", "
        + "value: \"a\")})", "type!WebApiResponse(body: ", "type!WebApiResponse(body: \"b\", document: 1)"};
    for (String expression : expressions) {
      String alias = unique("bad");
      saveApi(alias, "GET", expression, "");
      HttpResponse<String> response = call("designer", "GET", "/webapi/" + alias);
      // Status and body are joined, so each case reads "500500 - Internal Server Error".
      assertEquals(500 + "500 - Internal Server Error", response.statusCode() + response.body(), expression);
      assertTrue(header(response, "Content-Type").startsWith("text/plain"));
      // Name and alias are equal, so the design error row reads "alias (alias)".
      assertTrue(bean(DesignErrorLogger.class).getRows().stream().anyMatch(r -> r.contains(alias + " (" + alias + ")")));
    }
  }

  @Test
  void runsReactionsOnlyForWritingMethods() {
    // The saved expression creates a web API whose alias comes from the query, with the inner
    // quotes doubled; onSuccess supplies the 201 response.
    String make = "rx!webApi_createOrUpdate(type!WebApiDto(name: http!request.queryParameters.alias, urlAlias: "
        + "http!request.queryParameters.alias, httpMethod: \"GET\", expression: \"type!WebApiResponse(body: \"\"made\"\")\"), "
        + "type!WebApiRequest(), onSuccess: type!WebApiResponse(statusCode: 201, body: \"created\"))";
    String post = unique("make");
    String get = unique("makeget");
    saveApi(post, "POST", make, "");
    saveApi(get, "GET", make, "");
    String made = unique("m");
    HttpResponse<String> created = call("designer", "POST", "/webapi/" + post + "?alias=" + made);
    // Through POST the reaction runs and its onSuccess response is returned.
    assertEquals(201 + "created", created.statusCode() + created.body());
    assertEquals("made", call("designer", "GET", "/webapi/" + made).body());

    String notMade = unique("m");
    // Through GET the same expression fails with 500, and no web API is created.
    assertEquals(500, call("designer", "GET", "/webapi/" + get + "?alias=" + notMade).statusCode());
    assertEquals(404, call("designer", "GET", "/webapi/" + notMade).statusCode());
  }
}
