// Stand-in for the host platform's failure to find a stored object.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ObjectNotFoundException extends Exception {
  private final Object id;
  private final ErrorCode errorCode;

  public ObjectNotFoundException(Object id, ErrorCode errorCode, Object... args) {
    super(errorCode.getMessage(args));
    this.id = id;
    this.errorCode = errorCode;
  }

  public Object getId() {
    return id;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
