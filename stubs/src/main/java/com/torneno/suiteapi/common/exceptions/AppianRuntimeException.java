// Stand-in for the host platform's runtime error carrying an error code and its arguments.
package com.torneno.suiteapi.common.exceptions;

public class AppianRuntimeException extends RuntimeException {
  private final ErrorCode errorCode;
  private final Object[] args;

  public AppianRuntimeException(ErrorCode errorCode, Object... args) {
    this(null, errorCode, args);
  }

  public AppianRuntimeException(Throwable cause, ErrorCode errorCode, Object... args) {
    super(errorCode.getMessage(args), cause);
    this.errorCode = errorCode;
    this.args = args;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  public Object[] getErrorCodeArguments() {
    return args;
  }
}
