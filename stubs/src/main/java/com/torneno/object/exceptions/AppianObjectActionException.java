// Stand-in for the host platform's failure of an object action (save, delete, ...).
package com.torneno.object.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class AppianObjectActionException extends Exception {
  private final ErrorCode errorCode;

  public AppianObjectActionException(ErrorCode errorCode, Throwable cause) {
    super(cause == null ? String.valueOf(errorCode) : cause.getMessage(), cause);
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
