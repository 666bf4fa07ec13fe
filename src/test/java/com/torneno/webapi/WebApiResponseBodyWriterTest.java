/*
 * Checks that a web API whose response names a document returns that document's content as the
 * body, taking the document id from a query parameter.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.suiteapi.content.ContentService;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class WebApiResponseBodyWriterTest {
  @Test
  void returnsAStoredDocument() throws Exception {
    String alias = unique("doc");
    WebApiServletTest.saveApi(alias, "GET", "type!WebApiResponse(document: http!request.queryParameters.id)", "");
    // The document in folder 1 holds the alias bytes, so the response body must equal the alias.
    Long id = bean(ContentService.class).createDocument(1L, alias, "txt", alias.getBytes(StandardCharsets.UTF_8));
    HttpResponse<String> response = call("designer", "GET", "/webapi/" + alias + "?id=" + id);
    assertEquals(200, response.statusCode());
    assertEquals(alias, response.body());
  }
}
