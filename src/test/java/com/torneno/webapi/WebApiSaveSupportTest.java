/*
 * Saves a web API from a typed DTO value, reads it back through the service and calls it over
 * HTTP. The DTO is built by evaluating an expression as designer and converting the result to a
 * typed value, the form the save support accepts. The checks cover the returned type, every stored
 * field and the response served.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.security.auth.SpringSecurityContextHelper.runAs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.host.ExpressionServlet;
import com.torneno.suiteapi.type.TypedValue;

import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WebApiSaveSupportTest {
  @Test
  void storesATypedDtoAndServesIt() throws Exception {
    String alias = unique("saved");
    String expression = "type!WebApiResponse(statusCode: 201, body: \"made\")";
    // Evaluates the DTO literal and converts the result to the typed value that saveTypedValue
    // takes.
    TypedValue dto = ServerAPI.valueToTypedValue(ExpressionServlet.evaluate("type!WebApiDto(name: " + text(alias)
        + ", urlAlias: " + text(alias) + ", httpMethod: \"POST\", expression: " + text(expression)
        + ", requestBodyType: \"BINARY\", receiveDocsFolder: 1, loggingEnabled: true)", "designer"));

    // The result is typed as a web API value whose payload is the new id.
    Value<?> saved = runAs("designer", () -> bean(WebApiSaveSupport.class).saveTypedValue(dto)).getValue();
    assertEquals(Type.WEB_API, saved.getType());
    // The id comes back as an Integer and is widened to long for the service lookup.
    WebApi stored = runAs("designer", () -> bean(WebApiService.class).get(((Integer) saved.getValue()).longValue()));
    // The folder is compared as 1L because the stored value is a Long.
    assertEquals(Arrays.asList(alias, alias, "POST", expression, "BINARY", 1L, true), Arrays.asList(stored.getName(),
        stored.getUrlAlias(), stored.getHttpMethod(), stored.getExpression(), stored.getRequestBodyType(),
        stored.getReceiveDocumentsFolder(), stored.getLoggingEnabled()));
    // The POST carries a one-byte body; the stored expression answers 201 with body "made".
    HttpResponse<String> served = call("designer", "POST", "/webapi/" + alias, new byte[] {1});
    assertEquals("201 made", served.statusCode() + " " + served.body());
  }
}
