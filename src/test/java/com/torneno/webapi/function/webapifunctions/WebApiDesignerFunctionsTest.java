/*
 * Calls the designer-side web API functions and reactions as expressions and checks their JSON
 * results. The save helper stores POST web APIs through the create-or-update reaction, and json
 * parses evaluation results for field access. The tests cover loading with versions and test data,
 * uniqueness checks and alias generation, test evaluation and profiling, the text utilities, and
 * argument counts.
 */
package com.torneno.webapi.function.webapifunctions;

import static com.torneno.host.TestHost.evaluate;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.host.TestHost.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class WebApiDesignerFunctionsTest {
  private static JsonNode json(String user, String expression) throws Exception {
    // Parses the evaluation result as JSON, so fields and paths can be read.
    return new ObjectMapper().readTree(value(user, expression));
  }

  /**
   * Each save of a uuid adds a version, and its request body becomes that version's test data;
   * returns the id.
   */
  private static String save(String uuid, String name, String alias, String expression, String body) {
    return value("designer", "rx!webApi_createOrUpdate(type!WebApiDto(uuid: " + text(uuid) + ", name: " + text(name)
        + ", urlAlias: " + text(alias) + ", httpMethod: \"POST\", description: \"d\", expression: " + text(expression)
        + "), type!WebApiRequest(body: " + text(body) + "))");
  }

  private static String dto(String method, String expression) {
    // An unsaved DTO literal with fixed name and alias "t", for evaluation and profiling.
    return "type!WebApiDto(name: \"t\", urlAlias: \"t\", httpMethod: " + text(method) + ", expression: " + text(expression) + ")";
  }

  @Test
  void loadsAWebApiItsVersionsAndTestData() throws Exception {
    String uuid = unique("uuid");
    String name = unique("load");
    String id = save(uuid, name, name, "1", "one");
    save(uuid, name, name, "2", "two");
    String load = "fn!loadwebapi_appian_internal(" + text(uuid) + ")";
    JsonNode loaded = json("designer", load);
    // Concatenates name, alias, method, expression "2", description "d", modifier "designer" and
    // id, matching the second save.
    assertEquals(name + name + "POST2ddesigner" + id, loaded.get("name").asText() + loaded.get("urlAlias").asText()
        + loaded.get("httpMethod").asText() + loaded.get("expression").asText() + loaded.get("description").asText()
        + loaded.get("modifiedBy").asText() + loaded.get("id").asText());
    String history = "fn!loadwebapihistoricalversion_appian_internal(" + text(uuid) + ", ";
    JsonNode first = json("designer", history + "1)");
    assertEquals("1", first.get("expression").asText());
    // Version 2 is the latest, so its id is the loaded latestVersionId.
    assertEquals(loaded.get("latestVersionId"), json("designer", history + "2)").get("id"));
    // Version -1 loads the same JSON as the current web API.
    assertEquals(loaded, json("designer", history + "-1)"));
    // Version 0 and an unknown uuid each give null, joined as "nullnull".
    assertEquals("nullnull", value("designer", history + "0)") + value("designer", "fn!loadwebapi_appian_internal(\"none\")"));

    String testData = "fn!loadwebapitestdata_appian_internal(" + load + ", ";
    // A null version gives the latest test data, which is "two" here.
    assertEquals("two", json("designer", testData + "null)").get("body").asText());
    // Adding test data to the web API makes "three" the latest.
    value("designer", "rx!webapi_createTestData_appian_internal(" + id + ", type!WebApiRequest(body: \"three\"))");
    assertEquals("three", json("designer", testData + "null)").get("body").asText());
    // Version 1's id still selects the test data saved with it.
    assertEquals("one", json("designer", testData + first.get("id") + ")").get("body").asText());
    JsonNode binary = json("designer", "fn!loadwebapitestdata_appian_internal(type!WebApiDto(uuid: "
        + text(unique("none")) + ", requestBodyType: \"BINARY\"), null)");
    // For an unknown uuid with a binary body type, the test data has one document-name header with
    // a null value.
    assertEquals("[{\"name\":\"Appian-Document-Name\",\"value\":null}]", binary.get("headers").toString());

    // caller holds no role, so loading the web API or a version is refused for privileges.
    for (String denied : new String[] {load, history + "1)"}) {
      assertTrue(evaluate("caller", denied).body().contains("privileges"));
    }
  }

  @Test
  void checksUniquenessAndGeneratesAliases() {
    String uuid = unique("uuid");
    String name = unique("unique");
    save(uuid, name, name, "1", "");
    String isName = "fn!webapi_isnameunique_appian_internal(uuid: ";
    // A null uuid means a new web API, so the taken name is not unique; under its own uuid the
    // name counts as unique.
    assertEquals("false true", value("designer", isName + "null, name: " + text(name) + ")") + " "
        + value("designer", isName + text(uuid) + ", name: " + text(name) + ")"));
    String isAlias = "fn!webapi_isurlaliasunique_appian_internal(uuid: ";
    // The alias is taken for POST by another uuid.
    assertEquals("false", value("designer", isAlias + "null, urlAlias: " + text(name) + ", httpMethod: \"POST\")"));
    assertEquals("true", value("designer", isAlias + text(uuid) + ", urlAlias: " + text(name) + ", httpMethod: \"POST\")"));
    // The same alias is free for GET, so uniqueness is per method.
    assertEquals("true", value("designer", isAlias + "null, urlAlias: " + text(name) + ", httpMethod: \"GET\")"));
    // These reserved aliases are refused in any letter case.
    for (String reserved : new String[] {"v", "V", "version", "VerSion"}) {
      assertEquals("false", value("designer", isAlias + "null, urlAlias: " + text(reserved) + ", httpMethod: \"PUT\")"));
    }

    String alias = value("designer", "fn!generate_uniquealias_appian_internal(\"GET\")");
    // A quoted six-character alias of letters, digits, underscore and hyphen, new on each call.
    assertTrue(alias.matches("\"[A-Za-z0-9_-]{6}\""), alias);
    assertNotEquals(alias, value("designer", "fn!generate_uniquealias_appian_internal(\"GET\")"));
    // The result already carries its quotes, so it is inserted without text().
    assertEquals("true", value("designer", isAlias + "null, urlAlias: " + alias + ", httpMethod: \"GET\")"));
  }

  @Test
  void testsAndProfilesAWebApi() throws Exception {
    String eval = "fn!evalwebapi_appian_internal(";
    JsonNode echo = json("designer", eval + "type!WebApiRequest(body: \"hi\"), " + dto("GET",
        "type!WebApiResponse(statusCode: 202, headers: {type!HttpHeader(name: \"X-A\", value: \"1\")}, body: http!request.body)") + ")");
    // The body echoes the request, no reactions ran, and error is null.
    assertEquals("{\"statusCode\":202,\"headers\":[{\"name\":\"X-A\",\"value\":\"1\"}],\"body\":\"hi\",\"document\":null}"
        + "[]null", echo.get("webApiResponse").toString() + echo.get("reactions") + echo.get("error"));
    // A null request still evaluates, here to status 200.
    assertEquals(200, json("designer", eval + "null, " + dto("GET", "type!WebApiResponse(statusCode: 200, body: "
        + "http!request.body)") + ")").at("/webApiResponse/statusCode").asInt());

    String id = save(unique("uuid"), unique("eval"), unique("eval"), "1", "");
    String reaction = "rx!webapi_createTestData_appian_internal(" + id + ", type!WebApiRequest(), onSuccess: type!WebApiResponse(statusCode: 200))";
    JsonNode posted = json("designer", eval + "type!WebApiRequest(), " + dto("POST", reaction) + ")");
    // Under POST the reaction is reported with its name and a message.
    assertEquals("[{\"reaction\":\"webapi_createTestData_appian_internal\",\"message\":\"Testing this web API ran the "
        + "reaction webapi_createTestData_appian_internal.\"}]", posted.get("reactions").toString());
    // The reaction under GET, and a text status code, each give 500 with a non-empty error
    // message.
    for (String failing : new String[] {dto("GET", reaction), dto("GET", "type!WebApiResponse(statusCode: \"x\")")}) {
      JsonNode failed = json("designer", eval + "type!WebApiRequest(), " + failing + ")");
      assertEquals(500, failed.at("/webApiResponse/statusCode").asInt());
      assertTrue(failed.at("/error/message").asText().length() > 0, failed.toString());
    }

    String profile = "fn!profile_webapi_appian_internal(type!WebApiRequest(), ";
    JsonNode metrics = json("designer", profile + dto("GET", "fn!webapi_url_encode_appian_internal(\"a\")") + ")");
    // One call to the encoding function: one call in total and one for that function.
    assertEquals("1 1", metrics.get("functionCallCount") + " " + metrics.at("/functionCalls/fn!webapi_url_encode_appian_internal"));
    // A bare literal makes no function calls.
    assertEquals(0, json("designer", profile + dto("GET", "1") + ")").get("functionCallCount").asInt());
  }

  @Test
  void convertsEncodesAndChecksWithUtilities() {
    String form = "fn!webapi_convert_body_to_form_data_appian_internal(";
    // "a" has no equals sign and gives null; an empty string gives an empty list.
    assertEquals("[{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"b\",\"value\":\"x y\"}] null []",
        value("designer", form + "\"a=1&b=x%20y\")") + " " + value("designer", form + "\"a\")") + " "
            + value("designer", form + "\"\")"));
    // Only the first equals sign splits name from value.
    assertEquals("[{\"name\":\"t\",\"value\":\"a=b==\"}]", value("designer", form + "\"t=a=b==\")"));
    // Query encoding turns the space into + and & into %26.
    assertEquals("\"a+b%26c\"", value("designer", "fn!webapi_url_encode_appian_internal(\"a b&c\")"));
    // Path escaping uses %20 for the space and keeps the slash.
    assertEquals("\"a%20b/c\"", value("designer", "fn!webapi_escape_path_appian_internal(\"a b/c\")"));
    // Only the forbidden header name is returned.
    assertEquals("[\"Set-Cookie\"]", value("designer", "fn!webapi_getinvalidresponseheadernames_appian_internal("
        + "{type!HttpHeader(name: \"Set-Cookie\", value: \"a\"), type!HttpHeader(name: \"X-Ok\", value: \"b\")})"));
    // The base URL is the suite.baseUri system property, as quoted text.
    assertEquals(text(System.getProperty("suite.baseUri")), value("designer", "sys!getWebApiBaseUrl()"));
  }

  @Test
  void rejectsWrongArgumentCounts() {
    // Each call has one argument too few, or for the encoder one too many, and is refused with
    // 400.
    for (String call : new String[] {"fn!loadwebapi_appian_internal()", "fn!loadwebapihistoricalversion_appian_internal(\"u\")",
        "fn!loadwebapitestdata_appian_internal(null)", "fn!evalwebapi_appian_internal(null)",
        "fn!profile_webapi_appian_internal(null)", "rx!webapi_createTestData_appian_internal(1)",
        "fn!generate_uniquealias_appian_internal()", "fn!webapi_url_encode_appian_internal(\"a\", \"b\")"}) {
      assertEquals(400, evaluate("designer", call).statusCode(), call);
    }
  }
}
