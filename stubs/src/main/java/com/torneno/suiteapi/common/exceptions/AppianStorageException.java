// Stand-in for the host platform's checked exception for a storage failure of the content service.
package com.torneno.suiteapi.common.exceptions;

public class AppianStorageException extends Exception {
  public AppianStorageException(String message) {
    super(message);
  }
}
