// Stand-in for the host platform's error for a content id that names no document or folder.
package com.torneno.suiteapi.content.exceptions;

public class InvalidContentException extends Exception {
  public InvalidContentException(String message) {
    super(message);
  }
}
