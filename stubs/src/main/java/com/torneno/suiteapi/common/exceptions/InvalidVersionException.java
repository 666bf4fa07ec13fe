// Stand-in for the host platform's checked exception for a request for a document version that does not exist.
package com.torneno.suiteapi.common.exceptions;

public class InvalidVersionException extends Exception {
  public InvalidVersionException(String message) {
    super(message);
  }
}
