/*
 * Posts binary request bodies to web APIs set to store them as documents, and checks the stored
 * document and the receive-document metrics. The upload helper saves a POST web API whose response
 * body is the request body, which here comes back as the new document's id for the stored helper
 * to download. Failure cases check the status, the plain-text body and the matching metric suffix.
 */
package com.torneno.webapi;

import static com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector.getCount;
import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.unique;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Document;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class WebApiReceiveDocCreatorTest {
  /**
   * Success count name; the failure counts append a suffix to it.
   */
  private static final String METRIC = "webApi.execution.receiveDocument";

  private static Document stored(String id) throws Exception {
    // Downloads the current version of the document; the single-id call returns one element.
    return bean(ContentService.class).download(Long.valueOf(id), Content.VERSION_CURRENT, false)[0];
  }

  /**
   * The folder argument is inserted unquoted, so it must be a number; an unknown or unwritable
   * folder surfaces only when a request is posted.
   */
  private static String upload(String folder) {
    String alias = unique("upload");
    WebApiServletTest.saveApi(alias, "POST", "type!WebApiResponse(body: http!request.body)",
        ", requestBodyType: \"BINARY\", receiveDocsFolder: " + folder);
    return "/webapi/" + alias;
  }

  @Test
  void storesARequestBodyAsADocument() throws Exception {
    // Arbitrary bytes, including zeros, so the comparison below proves the body is stored
    // unchanged.
    byte[] bytes = {'%', 'P', 'D', 'F', 0, 1, 2};
    long successes = getCount(METRIC);
    // The document-name header supplies "report.pdf", stored as name "report" and extension "pdf".
    HttpResponse<String> response = call("designer", "POST", upload("1"), bytes,
        WebApiRequestConverter.DOCUMENT_HEADER, "report.pdf", "Content-Type", "application/octet-stream");
    Document document = stored(response.body());
    // Read back as "report" + "." + "pdf" + " in " + parent folder 1.
    assertEquals("report.pdf in 1", document.getName() + "." + document.getExtension() + " in " + document.getParent());
    assertArrayEquals(bytes, document.getInputStream().readAllBytes());
    assertEquals(successes + 1, getCount(METRIC));
  }

  @Test
  void namesByContentTypeAndMapsWritingFailures() throws Exception {
    byte[] text = "plain text".getBytes();
    Document named = stored(call("designer", "POST", upload("1"), text, "Content-Type", "text/plain").body());
    // Without a name header the default name is used, and text/plain gives the txt extension.
    assertEquals(WebApiRequestConverter.DEFAULT_DOC_NAME + ".txt", named.getName() + "." + named.getExtension());

    long denied = getCount(METRIC + ".folderPermissionError");
    HttpResponse<String> forbidden = call("designer", "POST", upload("99999"), text);
    // Status and body are joined, so 403 with body "403 - Forbidden" reads "403403 - Forbidden".
    assertEquals(403 + "403 - Forbidden", forbidden.statusCode() + forbidden.body());
    assertEquals(denied + 1, getCount(METRIC + ".folderPermissionError"));

    long tooLarge = getCount(METRIC + ".sizeLimitExceeded");
    // The web API is saved before the limit is lowered, so only the upload itself meets the 5-byte
    // cap.
    String path = upload("1");
    System.setProperty("content.maxDocumentBytes", "5");
    try {
      // "plain text" is 10 bytes, over the 5-byte limit, so the upload is refused with 413.
      HttpResponse<String> large = call("designer", "POST", path, text);
      assertEquals(413 + "413 - Payload Too Large", large.statusCode() + large.body());
    } finally {
      // Clearing the property in finally restores the normal limit even if the request or
      // assertion fails.
      System.clearProperty("content.maxDocumentBytes");
    }
    assertEquals(tooLarge + 1, getCount(METRIC + ".sizeLimitExceeded"));
  }
}
