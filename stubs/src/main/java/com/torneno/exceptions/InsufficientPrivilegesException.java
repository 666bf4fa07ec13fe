// Stand-in for the host platform's privilege failure on a stored object.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class InsufficientPrivilegesException extends Exception {
  private final String username;
  private final Object id;
  private final ErrorCode errorCode;

  public InsufficientPrivilegesException(String username, Object id, ErrorCode errorCode, Object... args) {
    super(errorCode.getMessage(args) + " (user: " + username + ")");
    this.username = username;
    this.id = id;
    this.errorCode = errorCode;
  }

  public String getUsername() {
    return username;
  }

  public Object getId() {
    return id;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
