// Stand-in for the host platform's failure to store a written document; its cause says why (a
// PrivilegeException when the folder cannot be written to).
package com.torneno.documentwriting.exceptions;

public class DocumentStorageException extends Exception {
  public DocumentStorageException(String message, Throwable cause) {
    super(message, cause);
  }
}
