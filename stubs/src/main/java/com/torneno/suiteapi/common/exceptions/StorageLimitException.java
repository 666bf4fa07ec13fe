// Stand-in for the host platform's checked exception for a content operation refused because storage is full.
package com.torneno.suiteapi.common.exceptions;

public class StorageLimitException extends Exception {
  public StorageLimitException(String message) {
    super(message);
  }
}
