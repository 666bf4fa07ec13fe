// Stand-in for the host platform's document: name, extension and bytes, kept in memory.
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.DocumentInputStream;

public class Document extends Content {
  private final String extension;
  private final byte[] content;

  public Document(Long id, String name, String extension, Long folderId, byte[] content) {
    super(id, name, folderId);
    this.extension = extension == null ? "" : extension;
    this.content = content.clone();
  }

  public String getExtension() {
    return extension;
  }

  /** The name with its extension, as a download names the file. */
  public String getDisplayName() {
    return extension.isEmpty() ? getName() : getName() + "." + extension;
  }

  /** The size in bytes. */
  public Integer getBytes() {
    return content.length;
  }

  public DocumentInputStream getInputStream() {
    return new DocumentInputStream(content);
  }
}
