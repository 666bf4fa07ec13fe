/*
 * Drives the create-or-update reaction through expressions evaluated as a chosen user, then reads
 * back what it stored. The save helper gives every call a fresh URL alias, so uuid and name are
 * what tie repeated saves to one web API. Refused saves must answer 400 with a telling message and
 * leave the stored web API as it was.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.evaluate;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.host.TestHost.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class WebApiCreateOrUpdateReactionTest {
  /**
   * Builds the reaction call as expression text; the request body becomes the test data saved with
   * that version.
   */
  static String save(String uuid, String name, String method, String expression, String body) {
    return "rx!webApi_createOrUpdate(type!WebApiDto(uuid: " + text(uuid) + ", name: " + text(name) + ", urlAlias: "
        + text(unique("a")) + ", httpMethod: " + text(method) + ", expression: " + text(expression)
        + "), type!WebApiRequest(body: " + text(body) + "))";
  }

  @Test
  void savesVersionsWithTheirTestData() {
    String uuid = unique("uuid");
    String name = unique("save");
    String id = value("designer", save(uuid, name, "GET", "1", "one"));
    assertTrue(id.matches("\\d+"), id);
    // Same uuid, so the second save updates the first web API and returns its id rather than
    // creating another.
    assertEquals(id, value("designer", save(uuid, name, "GET", "2", "two")));

    String history = "fn!loadwebapihistoricalversion_appian_internal(" + text(uuid) + ", ";
    assertTrue(value("designer", history + "1)").contains("\"expression\":\"1\""));
    assertTrue(value("designer", history + "2)").contains("\"expression\":\"2\""));
    // Only two saves were made, so a third version does not exist and loads as null.
    assertEquals("null", value("designer", history + "3)"));
    String testData = "fn!loadwebapitestdata_appian_internal(fn!loadwebapi_appian_internal(" + text(uuid) + "), ";
    // A null version selects the latest test data, which holds the second save's body.
    assertTrue(value("designer", testData + "null)").contains("\"body\":\"two\""));
    // Passing version 1's id selects the test data saved with that first version.
    assertTrue(value("designer", testData + history + "1).id)").contains("\"body\":\"one\""));
  }

  @Test
  void refusesInvalidWebApisAndUpdatesWithoutRole() {
    String uuid = unique("uuid");
    String name = unique("refuse");
    // 3998 x's inside two quote characters make an expression of exactly 4000 characters, which is
    // accepted; one added space below makes 4001 and is refused with a message naming 4000.
    String limit = "\"" + "x".repeat(3998) + "\"";
    assertTrue(value("designer", save(uuid, name, "GET", limit, "")).matches("\\d+"));

    assertRefused("designer", save(unique("uuid"), unique("options"), "OPTIONS", "1", ""), "OPTIONS");
    assertRefused("designer", save(unique("uuid"), "", "GET", "1", ""), "IllegalArgument");
    assertRefused("designer", save(uuid, name, "GET", limit + " ", ""), "4000");
    // caller holds no role on this web API, so even a valid update is refused for privileges.
    assertRefused("caller", save(uuid, name, "GET", "2", ""), "privileges");
    assertRefused("designer", "rx!webApi_createOrUpdate(type!WebApiDto(name: \"n\"))", "IllegalArgument");
    // The stored expression is still the accepted 4000-character one, opening with an escaped
    // quote and x.
    assertTrue(value("designer", "fn!loadwebapi_appian_internal(" + text(uuid) + ")").contains("\"expression\":\"\\\"x"));
  }

  static void assertRefused(String user, String expression, String message) {
    HttpResponse<String> response = evaluate(user, expression);
    assertEquals(400, response.statusCode(), response.body());
    assertTrue(response.body().contains(message), response.body());
  }
}
