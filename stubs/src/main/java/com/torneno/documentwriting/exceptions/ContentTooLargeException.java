// Stand-in for the host platform's error for a document over the size limit (content.maxDocumentBytes).
package com.torneno.documentwriting.exceptions;

import java.io.IOException;

public class ContentTooLargeException extends IOException {
  public ContentTooLargeException(String message) {
    super(message);
  }
}
