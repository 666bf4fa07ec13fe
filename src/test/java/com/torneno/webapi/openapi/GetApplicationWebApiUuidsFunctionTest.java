/*
 * An "application.<uuid>" system property stands for an application whose objects are two saved
 * web APIs around a random uuid that names no saved object. The function must return only the two
 * web API uuids, in listed order. An unknown application uuid gets 400. The property is cleared in
 * finally.
 */
package com.torneno.webapi.openapi;

import static com.torneno.host.TestHost.evaluate;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.host.TestHost.value;
import static com.torneno.webapi.openapi.ExportWebApiAsOpenApiReactionTest.saveWithUuid;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class GetApplicationWebApiUuidsFunctionTest {
  @Test
  void listsTheWebApisAmongAnApplicationsObjects() {
    String first = saveWithUuid(unique("app"), "GET", "TEXT");
    String second = saveWithUuid(unique("app"), "POST", "BINARY");
    String application = UUID.randomUUID().toString();
    System.setProperty("application." + application, first + "," + UUID.randomUUID() + "," + second);
    try {
      String call = "fn!" + GetApplicationWebApiUuidsFunction.FN_NAME + "(";
      assertEquals("[\"" + first + "\",\"" + second + "\"]", value("designer", call + text(application) + ")"));
      assertEquals(400, evaluate("designer", call + text(UUID.randomUUID().toString()) + ")").statusCode());
    } finally {
      System.clearProperty("application." + application);
    }
  }
}
