// Stand-in for the host platform's document writer: reads a stream into a new document of the
// content service, refusing one over content.maxDocumentBytes.
package com.torneno.documentwriting;

import com.torneno.documentwriting.exceptions.ContentTooLargeException;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.documentwriting.exceptions.VirusFoundIOException;
import com.torneno.host.HostSettings;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;

import java.io.IOException;
import java.io.InputStream;

public class DocumentWriterSupplier {
  public static final String MAX_BYTES_SETTING = "content.maxDocumentBytes";

  private final ContentService contentService;

  public DocumentWriterSupplier(ContentService contentService) {
    this.contentService = contentService;
  }

  /**
   * Writes the stream as a new document named by the resolution into the folder and returns its
   * id. A folder that does not exist gives a DocumentStorageException caused by a
   * PrivilegeException; more bytes than the limit give ContentTooLargeException.
   */
  public Long write(InputStream stream, FileResolution fileResolution, Long folderId)
      throws ContentTooLargeException, VirusFoundIOException, DocumentStorageException, IOException {
    long max = Long.parseLong(HostSettings.get(MAX_BYTES_SETTING, "10485760"));
    byte[] content = stream.readNBytes((int) Math.min(Integer.MAX_VALUE - 8, max + 1));
    if (content.length > max) {
      throw new ContentTooLargeException("The document is larger than " + max + " bytes");
    }
    try {
      return contentService.createDocument(folderId, fileResolution.getBasename(),
          fileResolution.getExtension(), content);
    } catch (PrivilegeException e) {
      throw new DocumentStorageException("The document could not be stored", e);
    }
  }
}
