package com.torneno.webapi.openapi;

import com.torneno.suiteapi.content.ContentService;

/**
 * The folder that exported OpenAPI documents are stored in, found by its name in the content
 * service and created when it is missing.
 */
public class OpenApiFolder {

  static final String FOLDER_NAME = "Web API OpenAPI Documents";

  private final ContentService contentService;

  public OpenApiFolder(ContentService contentService) {
    this.contentService = contentService;
  }

  public Long getId() {
    Long id = contentService.getFolderIdByName(FOLDER_NAME);
    return id != null ? id : contentService.createFolder(FOLDER_NAME);
  }
}
