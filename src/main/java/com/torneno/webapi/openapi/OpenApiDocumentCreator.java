/*
 * Turns an OpenAPI JSON tree into indented bytes and stores them through the content service. The
 * document keeps the given name, the fixed extension, and the folder set at construction.
 */
package com.torneno.webapi.openapi;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stores an OpenAPI document as a JSON document in the export folder.
 */
public class OpenApiDocumentCreator {

  /**
   * The extension is passed apart from the name, so the caller's name carries none.
   */
  static final String EXTENSION = "json";
  /**
   * One mapper serves every call; Jackson mappers may be shared once configured.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  private final LegacyServiceProvider legacyServiceProvider;
  private final Long folderId;

  public OpenApiDocumentCreator(LegacyServiceProvider legacyServiceProvider, Long folderId) {
    this.legacyServiceProvider = legacyServiceProvider;
    this.folderId = folderId;
  }

  /**
   * Returns the id of the new document.
   */
  public Long create(String name, JsonNode openApiDocument) {
    try {
      byte[] content = OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsBytes(openApiDocument);
      return legacyServiceProvider.getContentService().createDocument(folderId, name, EXTENSION, content);
    } catch (JsonProcessingException | PrivilegeException e) {
      // A serialization or privilege failure becomes unchecked, with the document name in its
      // message.
      throw new IllegalStateException("The OpenAPI document " + name + " could not be stored", e);
    }
  }
}
