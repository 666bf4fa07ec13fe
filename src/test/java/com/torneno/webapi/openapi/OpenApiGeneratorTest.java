/*
 * The first test generates a document as designer for three saved web APIs, two of them sharing
 * one alias, with mTLS allowed, on an alternate port and enabled. It checks that the server URL
 * moves to port 8443, the descriptions carry over, GET has no request body, multipart and binary
 * bodies are described, and paths has one entry per alias. The second test checks that
 * OpenApiFolder returns the id of an existing folder with its name, or creates that folder when
 * none exists.
 */
package com.torneno.webapi.openapi;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.unique;
import static com.torneno.webapi.openapi.ExportWebApiAsOpenApiReactionTest.saveWithUuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.content.ContentService;

import java.util.List;

import org.junit.jupiter.api.Test;

class OpenApiGeneratorTest {
  private static final String MTLS = "conf.webapi.authentication.mtls.";

  @Test
  void describesEachMethodAndBodyTypeUnderItsAlias() {
    String orders = unique("orders");
    String upload = unique("upload");
    List<String> uuids = List.of(saveWithUuid(orders, "GET", "TEXT"), saveWithUuid(orders, "POST", "MULTIPART"),
        saveWithUuid(upload, "PUT", "BINARY"));
    // These three mTLS settings make the generator use the alternate port in the server URL. They
    // are cleared in finally before any assertion runs.
    for (String key : List.of("allowed", "alternatePort", "enabled")) {
      System.setProperty(MTLS + key, "true");
    }
    JsonNode document;
    try {
      document = SpringSecurityContextHelper.runAs("designer", () -> bean(OpenApiGenerator.class).generate(uuids, "Shop"));
    } finally {
      for (String key : List.of("allowed", "alternatePort", "enabled")) {
        System.clearProperty(MTLS + key);
      }
    }
    assertEquals(System.getProperty("suite.baseUri").replaceFirst(":\\d+/", ":8443/") + "/webapi",
        document.path("servers").path(0).path("url").asText());
    JsonNode get = document.path("paths").path("/" + orders).path("get");
    assertEquals("about " + orders, get.path("description").asText());
    assertTrue(get.path("requestBody").isMissingNode(), get.toString());
    assertTrue(document.path("paths").path("/" + orders).path("post").path("requestBody").path("content")
        .has("multipart/form-data"), document.toString());
    assertEquals("binary", document.path("paths").path("/" + upload).path("put").path("requestBody").path("content")
        .path("application/octet-stream").path("schema").path("format").asText());
    // Two paths: the orders alias holds both GET and POST, and upload holds PUT.
    assertEquals(2, document.path("paths").size(), document.toString());
  }

  @Test
  void findsTheExportFolderOrCreatesIt() {
    // A fresh ContentService is used on its own, not the host bean, so one has the folder and the
    // other starts empty.
    ContentService content = new ContentService();
    Long existing = content.createFolder(OpenApiFolder.FOLDER_NAME);
    assertEquals(existing, new OpenApiFolder(content).getId());

    ContentService empty = new ContentService();
    Long created = new OpenApiFolder(empty).getId();
    assertEquals(created, empty.getFolderIdByName(OpenApiFolder.FOLDER_NAME));
  }
}
