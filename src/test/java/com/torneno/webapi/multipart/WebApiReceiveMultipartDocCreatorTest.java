/*
 * Saves a POST web API with body type MULTIPART and receive folder 1, then posts two file parts
 * and one plain field. Both files must be stored in folder 1 under the alias with their extension
 * and content, and the plain field is not stored. A body with no parts for the boundary gets 400
 * "Multipart Processing Error".
 */
package com.torneno.webapi.multipart;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Document;

import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WebApiReceiveMultipartDocCreatorTest {
  @Test
  void storesEachFilePartAndRejectsABodyThatIsNotMultipart() throws Exception {
    String alias = unique("multi");
    save("name: \"" + alias + "\", urlAlias: \"" + alias + "\", httpMethod: \"POST\", requestBodyType: \"MULTIPART\", "
        + "receiveDocsFolder: 1, expression: \"type!WebApiResponse(body: \"\"ok\"\")\"");
    // Each part starts with CRLF, the "--z" boundary line and a form-data disposition.
    String part = "\r\n--z\r\nContent-Disposition: form-data; name=";
    // Parts in order: f, file alias.csv as text/csv holding "a,b"; x, a plain field; g, file alias
    // with no extension as application/json. "--z--" ends the body.
    String body = part + "f; filename=" + alias + ".csv\r\nContent-Type: text/csv\r\n\r\na,b" + part + "x\r\n\r\nx"
        + part + "g; filename=" + alias + "\r\nContent-Type: application/json\r\n\r\n{}\r\n--z--\r\n";
    HttpResponse<String> response = call("designer", "POST", "/webapi/" + alias, body.getBytes(),
        "Content-Type", "multipart/form-data; boundary=z");
    // Status and body are joined so one assert checks both, as "200ok".
    assertEquals(200 + "ok", response.statusCode() + response.body());
    // Only documents named exactly the alias count, which leaves out documents from other runs.
    // The first file's ".csv" is not part of its name.
    Document[] stored = Arrays.stream(bean(ContentService.class).getDocumentsInFolder(1L))
        .filter(d -> d.getName().equals(alias)).toArray(Document[]::new);
    assertEquals(2, stored.length);
    assertEquals("csv a,b", stored[0].getExtension() + " " + new String(stored[0].getInputStream().readAllBytes()));
    // The second file name has no extension, so "json" can only come from its Content-Type.
    assertEquals("json", stored[1].getExtension());

    HttpResponse<String> bad = call("designer", "POST", "/webapi/" + alias, "no parts".getBytes(),
        "Content-Type", "multipart/form-data; boundary=z");
    assertEquals(400 + "400 - Multipart Processing Error", bad.statusCode() + bad.body());
  }
}
